/*
 * Keeps shared state for the thumbnail-clearing flow in one static instance: media counts from the
 * cloud table, the initial progress reply, two tags and a UI callback. startClearThumbnails runs
 * the flow in order. It asks the callback to show progress, recounts media, stores 1 as the
 * clear-thumbnails progress value, clears local data unless that was already done, starts the
 * clean task, and reports completion on the main thread 1500 ms later. reset clears the start
 * flag, both tags and the stored progress reply, but leaves the counts and the callback as they
 * are.
 */
package com.miui.gallery.transfer.logic_v2.upload;

import android.os.Handler;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic_v2.upload.request.GetProgressResponse;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

public class UploaderDataHelper {
    /**
     * Created eagerly when the class loads, and getSingleton returns this same object every time.
     */
    public static final UploaderDataHelper singleton = new UploaderDataHelper();

    public static UploaderDataHelper getSingleton() {
        return singleton;
    }

    /**
     * The constructor fills this map with two entries keyed by strategy name. Values are typed
     * Object, so readers must cast them.
     */
    public final Map<String, Object> mProcessStrategyMap = new HashMap<>();

    public int mAckTimes = 0;
    public int mExceptionTimes = 0;

    public LocalMediaInfo mLocalMediaInfo = new LocalMediaInfo();
    public GetProgressResponse mInitProgressResponse;

    /**
     * Bound to the work-thread looper, so anything posted here runs off the main thread.
     */
    public final Handler mHandler = new Handler(ThreadManager.getWorkThreadLooper());
    public boolean mIsStarting = false;
    public ProgressCallback mProgressCallback;

    /**
     * Static, so these tags are shared by every instance, and reset sets both back to 0.
     */
    public static long sLocalLatestTag = 0;
    public static long sCloudLatestTag = 0;

    public interface ProgressCallback {
        void showProgress();
        void onUploadFinished();
    }

    public static class LocalMediaInfo {
        public long localOriginal = 0;
        public long cloudOriginal = 0;
        public long cloudThumbnail = 0;
        public long localDeleteInCloud = 0;

        // 本地原图与缩略图路径都为空，但serverId有效
        public long noLocalFile = 0;

        public void addLocalOriginal() {
            localOriginal++;
        }

        public void addCloudOriginal() {
            cloudOriginal++;
        }

        public void addCloudThumbnail() {
            cloudThumbnail++;
        }

        public void addLocalDeleteInCloud() {
            localDeleteInCloud++;
        }

        public void addNoLocalFile() {
            noLocalFile++;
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

    public static String TAG = "UploaderDataHelper";

    public UploaderDataHelper(){
        mProcessStrategyMap.put("NoNeedUpload", new NoNeedUploadStrategy());
        mProcessStrategyMap.put("judgeByStatus", new JudgeByStatusStrategy());
        mErrorCodeStrategy = new ErrorCodeStrategy();
    }

    public class NoNeedUploadStrategy {
        private NoNeedUploadStrategy() {
        }
    }

    public class JudgeByStatusStrategy {
        private JudgeByStatusStrategy() {
        }
    }

    public class ErrorCodeStrategy {
        private ErrorCodeStrategy() {
        }
    }

    public final ErrorCodeStrategy mErrorCodeStrategy;

    public void startClearThumbnails() {
        // The callback is optional; when none is set, the flow still runs without UI updates.
        if (mProgressCallback != null) {
            mProgressCallback.showProgress();
        }
        // Counts are refreshed before the cleanup steps, so the logged numbers and
        // checkLocalThumbnailsExist describe the state before cleanup.
        readMediaInfo();
        GoogleSyncSPHelper.putClearThumbnailsProcess(1);

        cleanUpLocalThumbnails();
        GoogleSyncUtil.INSTANCE.startCleanTaskSynchronizeForFirstEnter();
        // Completion follows a fixed 1500 ms delay and does not wait for a signal from the clean
        // task. The callback is read again when the delay ends, so clearing it in between
        // suppresses the call.
        ThreadManager.getMainHandler().postDelayed(()->{
            if (mProgressCallback != null) {
                mProgressCallback.onUploadFinished();
            }
        }, 1500);
    }

    public final void readMediaInfo() {
        // Replaces the whole object rather than adding to it, so counts never carry over between
        // calls.
        mLocalMediaInfo = UploaderDataUtils.getMediaCount(GalleryApp.sGetAndroidContext());
        DefaultLogger.w(TAG, "uploadSync-> " + mLocalMediaInfo);
    }

    public boolean checkLocalThumbnailsExist() {
        // Uses the last counts read, so until readMediaInfo runs it sees all zeros. For example,
        // cloudThumbnail=0 and noLocalFile=3 gives true. Originals and delete-flagged thumbnails
        // never make this true.
        return mLocalMediaInfo.cloudThumbnail > 0 || mLocalMediaInfo.noLocalFile > 0;
    }

    public final void cleanUpLocalThumbnails() {
        DefaultLogger.w(TAG, "cleanUpLocalThumbnails");
        // Skips clearData once the stored all-dirty-data flag is set. This method never sets that
        // flag itself.
        if (!GoogleSyncSPHelper.getHasCleanAllDirtyData()){
            UploaderDataUtils.clearData();
        }
    }

    public void reset() {
        mIsStarting = false;

        sLocalLatestTag = 0;
        sCloudLatestTag = 0;

        mInitProgressResponse = null;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }
}
