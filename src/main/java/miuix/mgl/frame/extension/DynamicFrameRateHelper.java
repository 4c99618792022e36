/*
 * Throttles a render loop to a target frame rate by rendering on only every mInterval-th vsync
 * request. The interval comes from the display refresh rate and the target rate. needRender()
 * counts requests against mInterval. calculateFrameRate() either re-reads the display rate now and
 * then on a background thread or, when mIsDynamic is set, times the gaps between its own calls and
 * infers the refresh rate from their average. Every change of system or target rate goes through
 * refreshInterval(), which recomputes mInterval and mRealFrameRate. The shared fields are guarded
 * by this instance's monitor.
 */
package miuix.mgl.frame.extension;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Display;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import miuix.mgl.frame.common.LogUtils;

public class DynamicFrameRateHelper {
    private static final String TAG = "DynamicFrameRateHelper";

    public float mSystemFrameRate;
    public float mTargetFrameRate;
    public int mInterval; // how many count of Vsync Request we will execute one time drawFrame() .

    /**
     * Ring buffer of the last 20 gaps, in milliseconds, between calls to calculateFrameRate(). The
     * slot is mVsyncTimeIndex modulo 20.
     */
    public final long[] mVsyncTimeArrays = new long[20]; // store time between two Vsync request message .

    public long mLastRequestVsyncTime; // record last Vsync Request time.
    public long mVsyncTimeIndex; // index to recording last Vsync Request time.
    public long mVsyncCountIndex; // count of Vsync request , auto increment.
    public boolean mIsDynamic = false; // using to determine if need to calculate current frame rate.
    public float mRealFrameRate; // current frame rate.

    // context must be activity
    public WeakReference<Context> mContext;

    public DynamicFrameRateHelper(Context context) {
        mInterval = 1;
        mSystemFrameRate = 60;
        mTargetFrameRate = 60;
        mLastRequestVsyncTime = 0;
        mVsyncTimeIndex = 0;
        mVsyncCountIndex = 0;
        mContext = new WeakReference<>(context);

        // Starts both rates at the display refresh rate, or 60 if the context is gone, so the
        // first refreshInterval() yields an interval of 1.
        this.mTargetFrameRate = mSystemFrameRate = getSystemFrameRateWithDisplay();
        refreshInterval();
    }

    public synchronized void calculateFrameRate() {
        if (!mIsDynamic) {
            // The modulus is the number of counted requests in about one second of rendering. For
            // example, at 60 Hz with interval 2 it checks every 30 requests. mVsyncCountIndex is
            // advanced only by needRender().
            boolean needCheckSystemFrameRate = mVsyncCountIndex % (((int) mSystemFrameRate) / mInterval) == 0;
            if (needCheckSystemFrameRate) {
                // refresh fluency frame rate when set mIsDynamic == false
                refreshSystemFrameRate();
            }
            return;
        }
        // The first sample after dynamic mode is enabled only records a start time, because no gap
        // exists yet.
        if(mLastRequestVsyncTime == 0){
            mLastRequestVsyncTime = System.currentTimeMillis();
            mVsyncTimeIndex = 0;
            return;
        }
        long vsyncOffset = System.currentTimeMillis() - mLastRequestVsyncTime;
        // in case of drawFrame had blocked , do not recording this time since it's not a normal interval time between two Vsync request .
        if (vsyncOffset > 500) {
            // Resetting the index to 0 means the buffer must refill past 20 samples before another
            // average is taken.
            mLastRequestVsyncTime = System.currentTimeMillis();
            mVsyncTimeIndex = 0;
            return;
        }
        mLastRequestVsyncTime = System.currentTimeMillis();
        mVsyncTimeArrays[(int) (mVsyncTimeIndex % mVsyncTimeArrays.length)] = vsyncOffset;
        // Averages only after the buffer has wrapped, and then every 60 samples, at indices 60,
        // 120 and so on.
        if (mVsyncTimeIndex > mVsyncTimeArrays.length) {
            //refresh FrameRate per 60 interval,please don't change this
            if (mVsyncTimeIndex % (mVsyncTimeArrays.length * 3L) == 0) {
                refreshDynamicSystemFrameRate();
            }

        }
        mVsyncTimeIndex++;
    }

    public void refreshSystemFrameRate() {
        // Queries the display off the calling thread and applies the result under the monitor.
        // Changes under 5 Hz are ignored, so 60 to 59.94 keeps 60.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            float newSystemFrameRate = getSystemFrameRateWithDisplay();
            synchronized (DynamicFrameRateHelper.this) {
                if (Math.abs(mSystemFrameRate - newSystemFrameRate) < 5.0f) {
                    return;
                }
                // setting new system frame rate.
                mSystemFrameRate = newSystemFrameRate;
                // caculate fluency frame rate
                refreshInterval();
            }
        });
    }

    /**
     * calculate current frame rate using avg of vSync request time.
     */
    public void refreshDynamicSystemFrameRate() {
        if (!mIsDynamic) {
            return;
        }
        // The average covers all 20 slots.
        double avgVsyncTime = calculateAverage(mVsyncTimeArrays);
        float newSystemFrameRate;
        // Averages of 3 ms or less are logged and ignored. Otherwise the average snaps to 60, 90,
        // 120 or 144 when close to that rate's period; if not, it is truncated from 1000/avg, so
        // 20 ms gives 50.
        if (avgVsyncTime - 3 > 0) {
            if (Math.abs(avgVsyncTime - 16.666666030883789f) < 2) {
                newSystemFrameRate = 60;
            } else if (Math.abs(avgVsyncTime - 11.111110687255859f) < 2) {
                newSystemFrameRate = 90;
            } else if (Math.abs(avgVsyncTime - 8.3333330154418945f) < 1) {
                newSystemFrameRate = 120;
            } else if (Math.abs(avgVsyncTime - 6.9444446563720703f) < 1) {
                newSystemFrameRate = 144;
            } else {
                newSystemFrameRate = ((int) (1000 / avgVsyncTime));
            }
            if (newSystemFrameRate != mSystemFrameRate) {
                mSystemFrameRate = newSystemFrameRate;
                // calculate new interval per current frame rate.
                refreshInterval();
            }
            return;
        }
        LogUtils.w(TAG, "Wrong avgVsyncTime[" + avgVsyncTime + "] -> " + Arrays.toString(mVsyncTimeArrays));
    }

    /**
     * 计算每隔多少次 Vsync 请求渲染一次，以此降低渲染线程帧率
     * please don't modify this formula!!!!:>
     */
    public final synchronized void refreshInterval() {
        float refreshRate = mSystemFrameRate;
        if(this.mTargetFrameRate >= refreshRate) {
            this.mRealFrameRate = refreshRate;
            this.mInterval = 1;
            this.printDynamicFrameRateMessage();
            return;
        }
        float oldTempRate = refreshRate;
        int i = 1;

        // Divides the system rate by i = 2, 3, ... until the quotient drops to the target or
        // below. It then picks i-1 or i by comparing truncated distances to the target; a
        // difference under 5 favours i-1, the faster rate. Example: system 120, target 50 gives 60
        // then 40, both offsets are 10, so the interval is 2 and the real rate is 60. With target
        // 30, the sequence 60, 40, 30 gives offsets 10 and 0, so the interval is 4.
        while(true) {
            ++i;
            float tempRate = this.mSystemFrameRate / (float)i;
            if (!(tempRate > this.mTargetFrameRate)) {
                int oldTempRateOffset = (int)Math.abs(oldTempRate - this.mTargetFrameRate);
                int tempRateOffset = (int)Math.abs(tempRate - this.mTargetFrameRate);
                if (Math.abs(oldTempRateOffset - tempRateOffset) < 5) {
                    this.mInterval = i - 1;
                } else if (oldTempRateOffset > tempRateOffset) {
                    this.mInterval = i;
                } else {
                    this.mInterval = i - 1;
                }

                if (LogUtils.getDrawLogOpen()) {
                    LogUtils.d(TAG, "oldTempRate:[" + oldTempRate + "], tempRate:[" + tempRate + "],mInterval:[" + this.mInterval + "]");
                }
                break;
            }

            // divided rate is too low, stop searching
            if (tempRate < 2.0F) {
                this.mInterval = (int)(this.mSystemFrameRate / 2.0F);
                break;
            }

            oldTempRate = tempRate;
        }

        if (this.mInterval < 1) {
            this.mInterval = 1;
        }

        this.mRealFrameRate = this.mSystemFrameRate / (float)this.mInterval;
        this.printDynamicFrameRateMessage();
    }

    public synchronized boolean needRender() {
        this.mVsyncCountIndex++;
        // With interval 2, this returns true on calls 2, 4, 6 and so on.
        if (mVsyncCountIndex % this.mInterval == 0) {
            return true;
        }
        return false;
    }

    public synchronized void setTargetFrameRate(float targetFrameRate) {
        this.mTargetFrameRate = targetFrameRate;
        // recalculate render interval.
        refreshInterval();
    }
    public final float getSystemFrameRateWithDisplay() {
        // Falls back to 60 when the context was never set or has been collected.
        if (this.mContext == null || this.mContext.get() == null) {
            return 60f;
        }
        Display display = mContext.get().getDisplay();
        return display.getRefreshRate();
    }

    public boolean getIsDynamic() {
        return this.mIsDynamic;
    }

    /**
     * A plain mean; an empty array yields NaN.
     */
    public static double calculateAverage(long[] array) {
        long sum = 0;
        for (long value : array) {
            sum += value;
        }
        return (double) sum / array.length;
    }

    public final void printDynamicFrameRateMessage() {
        if (!LogUtils.getDrawLogOpen()) {
            return;
        }

        LogUtils.d(TAG, "mSystemFrameRate:[" + mSystemFrameRate + "],mRealFrameRate:[" + mRealFrameRate +
                "],mTargetFrameRate:[" + mTargetFrameRate + "],mInterval:[" + mInterval + "]");
    }
}
