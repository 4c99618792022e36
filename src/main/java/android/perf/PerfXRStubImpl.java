/*
 * Forwards each performance-hint call to the one PerfFlinger made in the constructor. Before
 * forwarding, it logs the arguments at debug level. Each call returns whatever PerfFlinger
 * returns, unchanged.
 */
package android.perf;

import android.util.Log;

public class PerfXRStubImpl implements PerfXRStub {
    public static final String TAG = "PerfXRStubImpl";
    /**
     * Created once per instance, so every call made through this instance goes to the same
     * PerfFlinger object.
     */
    private PerfFlinger mBoost;

    public PerfXRStubImpl() {
        mBoost = new PerfFlinger();
    }

    public void perfWarmLaunchBoost(int duration, int profiles, String where) {
        Log.d(TAG, "perfWarmLaunchBoost: " + duration + ", " + profiles + ", " + where);
        mBoost.perfWarmLaunchBoost(duration, profiles, where);
    }

    public int perfHintAcquire(int handleId, int hintId, int duration, String userData) {
        Log.d(TAG, "perfHintAcquire: " + handleId + ", " + hintId + ", " + duration + ", " + userData);
        return mBoost.perfHintAcquire(handleId, hintId, duration, userData);

    }

    public boolean perfRelease(int duration) {
        Log.d(TAG, "perfRelease: " + duration);
        return mBoost.perfRelease(duration);
    }

    public void perfEventAcquire(int event, int duration, String where) {
        Log.d(TAG, "perfEventAcquire: " + event +", " + duration + ", " + where);
        mBoost.perfEventAcquire(event, duration, where);
    }

    public int perfLockAcquire(int duration, int pid, int[] list) {
        // Only the duration is logged here; the pid and the list array go to PerfFlinger without
        // being logged.
        Log.d(TAG, "perfLockAcquire: " + duration);
        return mBoost.perfLockAcquire(duration, pid, list);
    }

}
