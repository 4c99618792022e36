package com.miui.gallery.base.syncresult;

import com.miui.gallery.util.SyncLogger;

/**
 * Runs a sync task again while it answers RETRY_ERROR, at most MAX_RETRY runs, waiting the retry time that the
 * answer named (at most MAX_WAIT_MS); an exception of the task becomes an UNKNOWN result.
 */
public class RetryRequestHelper {
    private static final String TAG = "RetryRequestHelper";
    public static final int MAX_RETRY = 3;
    private static final long MAX_WAIT_MS = 10_000;

    private RetryRequestHelper() {
    }

    public static <T> GallerySyncResult<T> retryTask(SyncTask<T> task) {
        GallerySyncResult<T> result = null;
        for (int run = 1; run <= MAX_RETRY; run++) {
            try {
                result = task.run();
            } catch (Exception e) {
                SyncLogger.e(TAG, "task " + task.getIdentifier() + " failed: " + e);
                return new GallerySyncResult.Builder<T>().setCode(GallerySyncCode.UNKNOWN).setException(e).build();
            }
            if (result == null || result.code != GallerySyncCode.RETRY_ERROR) {
                return result;
            }
            SyncLogger.w(TAG, "task " + task.getIdentifier() + " asks for a retry, run " + run);
            if (result.retryAfter > 0 && run < MAX_RETRY) {
                try {
                    Thread.sleep(Math.min(result.retryAfter * 1000, MAX_WAIT_MS));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return result;
                }
            }
        }
        return result;
    }
}
