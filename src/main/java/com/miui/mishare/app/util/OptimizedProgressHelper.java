/*
 * Turns real progress between 0 and 1 into a smoother virtual progress, reported through
 * ProgressCallback. setProgress records the real value, and the first call after a close schedules
 * UpdateRunnable at once. The runnable computes the next virtual value with
 * calculateVirtualProgress and reschedules itself every 300 ms until the virtual value reaches a
 * finished real value, or until close runs. mLastUpdateTime doubles as the open flag: 0 means
 * closed.
 */
package com.miui.mishare.app.util;

import android.util.Log;

public class OptimizedProgressHelper {
    public final UpdateRunnable mUpdatedRunnable = new UpdateRunnable();
    public final ProgressCallback mCallback;
    public float mActualProgress = 0f;
    public float mVirtualProgress = 0f;

    public long mLastUpdateTime = 0;  // 记录上次更新的时间戳
    public long mTotal = 0;
    /**
     * Tuning constants of calculateProgressIncrement; tMax is the elapsed time in milliseconds
     * after which progressRatio reaches 0.
     */
    public double k1 = 0.6f;
    public double k2 = 2f;
    public double k3 = 0.5f;
    public double k4 = 100f;
    public double tMax = 2500f;

    public OptimizedProgressHelper(ProgressCallback callback) {
        mCallback = callback;
    }

    public final boolean isActualFinish() {
        return mActualProgress == 1f;
    }

    public final boolean isVirtualFinish() {
        // Finished only when the real value is exactly 1 and the virtual value equals it. The min
        // with 1f and the snap in calculateVirtualProgress make that exact value reachable.
        return mActualProgress == 1f && mVirtualProgress == mActualProgress;
    }

    /**
     * Does nothing when already closed. Zeroing mLastUpdateTime marks the helper closed, so the
     * next setProgress starts a fresh loop.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        Log.i("OptimizedProgressHelper",
                "close|ActualProgress=" + mActualProgress + ", VirtualProgress="
                        + mVirtualProgress);
        mVirtualProgress = 0f;
        mActualProgress = 0f;
        mLastUpdateTime = 0;
        mCallback.unSchedule(mUpdatedRunnable);
    }

    public final boolean isClosed() {
        return mLastUpdateTime == 0;
    }

    /**
     * For example, with the real value at 0.4, setProgress(0.5) updates the timestamp.
     * setProgress(0.4) keeps the timestamp but stores the new total, and setProgress(0.3) is
     * logged and ignored. While closed, any percent is accepted.
     */
    public void setProgress(float percent, long total) {
        boolean wasClosed = isClosed();
        // 相同的progress且未被关闭时，不更新时间戳
        if (percent > mActualProgress || wasClosed) {
            // 记录最后获取到真实progress的时间戳
            mLastUpdateTime = System.currentTimeMillis();
        } else {
            if (percent < mActualProgress) {
                Log.i("OptimizedProgressHelper",
                        "setProgress| illegal progress:percent=" + percent
                                + ", actual=" + mActualProgress);
                return;
            }
        }

        mTotal = total;
        mActualProgress = percent;
        // Unscheduling first stops two loops from running at once. The first-update flag forces
        // one callback even when the value has not changed.
        if (wasClosed) {
            mCallback.unSchedule(mUpdatedRunnable);
            mUpdatedRunnable.setFirstUpdate(true);
            mCallback.scheduleDelay(mUpdatedRunnable, 0);
        }
    }

    public final float calculateVirtualProgress() {
        // 根据逻辑生成新的虚拟进度
        float targetProgress = mActualProgress;
        // 根据上次计算时间 以及真实progree推动虚拟progress增加
        long elapsedTime = System.currentTimeMillis() - mLastUpdateTime;
        // 计算当前的进度增量
        float progressIncrement =
                calculateProgressIncrement(targetProgress, mVirtualProgress, elapsedTime);
        Log.i("OptimizedProgressHelper", "progressIncrement=" + progressIncrement);
        // 增量过小且虚拟进度落后于真实进度时，虚拟进度直接追平真实进度
        boolean skipIncrement = progressIncrement < 0.1f && mVirtualProgress < targetProgress;
        if (!skipIncrement) {
            targetProgress = Math.min(mVirtualProgress + progressIncrement, 1f);
        }
        mVirtualProgress = targetProgress;

        return mVirtualProgress;  // 返回当前虚拟进度
    }

    /**
     * Elapsed time counts from the last real change. For example, with target 1 and current 0 at 0
     * ms, the result is 0.6 × 1 / 1 = 0.6. At 300 ms from 0.6, it is 0.6 × 0.4 / 1.8^0.06 ≈ 0.232,
     * giving about 0.832. At 600 ms it is about 0.0975, below 0.1, so the caller snaps to 1.
     */
    public float calculateProgressIncrement(double target, double current, long elapsedTime) {
        double distance = target - current; // 距离目标的距离
        double progressRatio = 1.0 - Math.min(1.0, elapsedTime / tMax); // 记录进度程度因子
        double baseIncrement = distance + k4 * Math.max(0, -distance) * progressRatio;
        // 生成Sigmoid增加的进度值
        double sigmoidFactor = k2 * (1 - current) + 1;
        double sigmoidIncrement = k1 * baseIncrement /
                Math.pow(sigmoidFactor, k3 * elapsedTime / tMax);
        // Math.pow按照时间、百分比和剩余进度影响进度的增长率
        return (float) Math.min(sigmoidIncrement, 1f);
    }

    /**
     * Scheduling belongs to the owner. unSchedule must drop a pending runnable, or close cannot
     * stop the update loop.
     */
    public interface ProgressCallback {
        void unSchedule(Runnable runnable);

        void scheduleDelay(Runnable runnable, int delay);

        void onProgressUpdated(float progress, long total, boolean finished);
    }

    public class UpdateRunnable implements Runnable {
        public boolean mFirstUpdate = true; // 标记是否是第一次调用callback

        private UpdateRunnable() {
        }

        public void setFirstUpdate(boolean isFirstUpdate) {
            mFirstUpdate = isFirstUpdate;
        }

        @Override
        public void run() {
            // The value before the step is kept so the callback fires only when the virtual
            // progress changes, apart from the first run.
            float lastUpdateProgress = mVirtualProgress;
            float newProgress = calculateVirtualProgress();
            boolean isFinished = isVirtualFinish();
            if (mFirstUpdate || lastUpdateProgress != newProgress) {
                mFirstUpdate = false;
                Log.i("OptimizedProgressHelper", "update:" + newProgress + ", "
                        + mActualProgress + ",finish=" + isFinished);
                // isFinished tells the receiver that this is the last update the loop will send.
                mCallback.onProgressUpdated(newProgress, mTotal, isFinished);
            }
            // 未完成且未关闭时，定时进行下一次进度更新
            if (!isVirtualFinish() && !isClosed()) {
                // The loop stops once virtual progress has caught up with a finished actual
                // progress, or the helper is closed.
                long delay = 300;
                mCallback.scheduleDelay(this, (int) delay);
            }
        }
    }
}
