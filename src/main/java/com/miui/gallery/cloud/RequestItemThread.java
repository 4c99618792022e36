/*
 * Runs one sync job on its own thread. prepareBeforeSync starts battery and temperature monitoring
 * and background sync, the loop calls the subclass's onPerformSync until needContinue returns
 * false, and restoreAfterSync undoes that setup in a finally block even if the loop throws. For
 * thread types 3 and 4, preparation also cancels pending request types 7 and 6, and the restore
 * step schedules a background download again if any had been pending. mNeedRestartBackTask carries
 * that fact from the start of run to its end.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.cloud.temperaturecontrol.BackgroundDownloadSyncThreadMonitorForTemperature;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.Log;

import java.util.Locale;

public abstract class RequestItemThread extends Thread {
    static final String TAG = "RequestItemThread";
    /**
     * Five minutes, 300000 ms; it is used only in the retry log message.
     */
    private static final int RESUME_SYNC_INTERVAL = 5 * 60 * 1000;
    private static final int DOWNLOAD_OVER_WAITING_INTERVAL = 5000;
    private int mThreadType;
    private boolean mNeedRestartBackTask;
    /**
     * Fires on the main thread after a delay, then hands the micro and thumbnail download to the
     * misc pool so the download work runs off the main thread.
     */
    private final Runnable mRequestSyncRunnbale = new Runnable() {
        @Override
        public void run() {
            ThreadManager.getMiscPool().submit(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext jc) {
                    DownloadFromServer.downloadMicroAndThumbnailsInBackground(GalleryApp.sGetAndroidContext());
                    return null;
                }
            });
        }
    };

    public RequestItemThread(String requestTag, int threadType) {
        // The name embeds the tag and thread id, e.g. RequestItemThread[tag=upload, id=42]; it
        // serves as the log tag and as the key given to AsyncUpDownloadService start and stop.
        setName(String.format(Locale.US, "%s[tag=%s, id=%d]", TAG, requestTag, getId()));
        mThreadType = threadType;
    }

    @Override
    public void run() {
        Log.i(getName(), "thread start " + this);

        try {
            prepareBeforeSync();

            int result;
            do {
                // Reset to 2 before each pass so that, if onPerformSync throws, needContinue is
                // asked about 2 rather than the previous pass's result.
                result = 2;
                try {
                    result = onPerformSync();
                } catch (GalleryMiCloudServerException e) {
                    Log.e(getName(), "onPerformSync", e);
                    boolean shouldRetry = GalleryErrorCode.MiCloudServerExceptionHandler
                            .handleMiCloudException(e.getCloudServerException());
                    if (shouldRetry) {
                        Log.d(getName(), "retry after " + RESUME_SYNC_INTERVAL + " ms");
                    } else {
                        Log.d(getName(), "no retry");
                    }
                } catch (Throwable e) {
                    Log.e(getName(), "onPerformSync", e);
                }
            } while (needContinue(result));
        } finally {
            restoreAfterSync();
        }

        Log.i(getName(), "thread end " + this);
    }

    private void prepareBeforeSync() {
        Log.i(getName(), "prepareBeforeSync");
        BatteryMonitor.getInstance().start();
        AsyncUpDownloadService.startSyncInBackground(getName(), true);
        BackgroundDownloadSyncThreadMonitorForTemperature.startMonitor(mThreadType);
        cancelBackgroundDownloadTaskWhenForgroundStart();
    }

    private void restoreAfterSync() {
        Log.i(getName(), "restoreAfterSync");
        BatteryMonitor.getInstance().end();
        AsyncUpDownloadService.stopSyncInBackground(getName(), true);
        BackgroundDownloadSyncThreadMonitorForTemperature.endMonitor(mThreadType);
        restartBackgroundDownloadTaskWhenForgroundEnd();
    }

    private void cancelBackgroundDownloadTaskWhenForgroundStart() {
        // thread types 4 and 3 are foreground syncs; request types 7 and 6 are background downloads
        if (mThreadType == 4 || mThreadType == 3) {
            // Recorded before the cancel calls so the restart decision reflects what was pending
            // when this sync began.
            mNeedRestartBackTask = UpDownloadManager.hasRequestItem(7) ||
                    UpDownloadManager.hasRequestItem(6);
            UpDownloadManager.cancel(7, true, true);
            UpDownloadManager.cancel(6, true, true);
        }
    }

    private void restartBackgroundDownloadTaskWhenForgroundEnd() {
        if ((mThreadType == 4 || mThreadType == 3)
                && mNeedRestartBackTask) {
            // Cleared before posting so that, within this run, only one delayed download is
            // scheduled.
            mNeedRestartBackTask = false;
            GalleryUtils.runOnMainThreadPostDelay(mRequestSyncRunnbale, DOWNLOAD_OVER_WAITING_INTERVAL);
        }

    }

    /**
     * Returns a status code that run hands to needContinue; a false answer from needContinue ends
     * the loop and the thread.
     */
    protected abstract int onPerformSync() throws Throwable;

    protected abstract boolean needContinue(int result);
}
