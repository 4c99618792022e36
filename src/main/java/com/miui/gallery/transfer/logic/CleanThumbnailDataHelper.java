/*
 * Runs a one-time cleanup of cached cloud thumbnails and reports its start and end to a weakly
 * held callback. startClearThumbnails calls showProgress if a callback is present and recounts the
 * Cloud table into mLocalMediaInfo through CleanThumbnailDataUtils. It then stores
 * clean-thumbnails stage 1, clears cache data unless the all-dirty-data flag is set, starts a sync
 * clean task, and notifies the callback on the main thread 2000 ms later.
 * checkLocalThumbnailsExist reads the counts from the last readMediaInfo call.
 */
package com.miui.gallery.transfer.logic;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;

public class CleanThumbnailDataHelper {
    public static String TAG = "CleanThumbnailDataHelper";
    /**
     * All counters start at zero, so checkLocalThumbnailsExist returns false until readMediaInfo
     * replaces this object.
     */
    public LocalMediaInfo mLocalMediaInfo = new LocalMediaInfo();
    /**
     * Every use re-reads this reference and skips a collected or missing callback.
     */
    public WeakReference<ProgressCallback> mProgressCallbackRef;

    public static final CleanThumbnailDataHelper SINGLETON = new CleanThumbnailDataHelper();

    public static CleanThumbnailDataHelper getSingleton() {
        return SINGLETON;
    }

    public void startClearThumbnails() {
        if (mProgressCallbackRef!= null && mProgressCallbackRef.get() != null) {
            mProgressCallbackRef.get().showProgress();
        }
        readMediaInfo();
        // Stage 1 is stored before the cleanup itself runs, so it is written even when
        // cleanUpLocalThumbnails skips all work.
        GoogleSyncSPHelper.putClearThumbnailsProcess(1);
        cleanUpLocalThumbnails();
        GoogleSyncUtil.INSTANCE.startCleanTaskSynchronizeForFirstEnter();
        // The finish notice follows a fixed 2000 ms delay, not the end of the sync task started
        // just above.
        ThreadManager.getMainHandler().postDelayed(() -> {
            if (mProgressCallbackRef == null) {
                return;
            }
            ProgressCallback progressCallback = mProgressCallbackRef.get();
            if (progressCallback != null) {
                progressCallback.onUploadFinished();
            }
        }, 2000);
    }

    public final void readMediaInfo() {
        mLocalMediaInfo = CleanThumbnailDataUtils.getMediaCount(GalleryApp.sGetAndroidContext());
        DefaultLogger.w(TAG, "uploadSync-> " + mLocalMediaInfo);
    }

    public boolean checkLocalThumbnailsExist() {
        // True when at least one cloud item is kept only as a thumbnail or has no local file at
        // all; local originals and rows with local flag 2 do not count.
        return mLocalMediaInfo.cloudThumbnail > 0 || mLocalMediaInfo.noLocalFile > 0;
    }

    public final void cleanUpLocalThumbnails() {
        DefaultLogger.w(TAG, "cleanUpLocalThumbnails");
        // Once the all-dirty-data flag is set, clearData is skipped whole, including its
        // disableMiCloudAutoBackup call.
        if (!GoogleSyncSPHelper.getHasCleanAllDirtyData()) {
            CleanThumbnailDataUtils.clearData();
        }
    }

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallbackRef = new WeakReference<>(callback);
    }

    public static class LocalMediaInfo {
        public long localOriginal = 0;
        public long cloudOriginal = 0;
        public long cloudThumbnail = 0;
        public long localDeleteInCloud = 0;
        public long noLocalFile = 0;

        public LocalMediaInfo() {
        }

        public void addLocalOriginal() {
            this.localOriginal++;
        }

        public void addCloudOriginal() {
            this.cloudOriginal++;
        }

        public void addCloudThumbnail() {
            this.cloudThumbnail++;
        }

        public void addLocalDeleteInCloud() {
            this.localDeleteInCloud++;
        }

        public void addNoLocalFile() {
            this.noLocalFile++;
        }

        @Override
        public String toString() {
            return "LocalMediaInfo{" +
                    "localOriginal=" + localOriginal +
                    ", cloudOriginal=" + cloudOriginal +
                    ", cloudThumbnail=" + cloudThumbnail +
                    ", localDeleteInCloud=" + localDeleteInCloud +
                    ", noLocalFile=" + noLocalFile +
                    '}';
        }
    }

    public interface ProgressCallback {
        void showProgress();

        void onUploadFinished();
    }
}
