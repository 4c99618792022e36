/*
 * Drives repeated bind attempts through the subclass's doBind and isBindSuccess, all on a
 * main-looper handler. Each start call begins a round, with up to 3 rounds allowed until reset.
 * Within a round, the result is checked 1 s after every bind, and the bind is repeated up to 3
 * more times while it has not succeeded.
 */
package com.miui.mishare.app.connect;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class MiShareRebindTask {
    private static final String TAG = "MiShareRebindTask";
    private static final int CHECK_RESULT_DELAY = 1000;
    private static final int REBIND_COUNT_MAX = 3;
    private static final int RETRY_COUNT_MAX = 3;

    public final Runnable mCheckResultRunnable = () -> {
        Log.i(TAG, "check bind result isSuccess:" + isBindSuccess()
                + ", retry count:" + this.mRetryCount);
        // The retry count is capped, so one round makes at most 4 doBind calls: the first one and
        // 3 retries.
        if (!isBindSuccess() && this.mRetryCount < RETRY_COUNT_MAX) {
            this.mRetryCount++;
            startBind();
        }
    };
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public int mRebindCount = 0;
    public int mRetryCount = 0;

    public void start() {
        Log.i(TAG, "start:" + mRebindCount);
        if (mRebindCount < REBIND_COUNT_MAX) {
            // Clearing the retry count and any pending check first gives the new round a full
            // retry budget and stops an old check from firing.
            cancelRetry();
            mRebindCount++;
            startBind();
        }
    }

    /**
     * Restores the full round budget and stops any pending result check.
     */
    public void reset() {
        Log.i(TAG, "reset:" + mRebindCount);
        mRebindCount = 0;
        cancelRetry();
    }

    public final void startBind() {
        doBind();
        mHandler.postDelayed(mCheckResultRunnable, CHECK_RESULT_DELAY);
    }

    public final void cancelRetry() {
        mRetryCount = 0;
        mHandler.removeCallbacks(mCheckResultRunnable);
    }

    public abstract void doBind();

    public abstract boolean isBindSuccess();
}
