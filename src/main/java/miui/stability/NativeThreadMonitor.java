package miui.stability;

import android.util.Log;

import java.util.Map;

/**
 * Enum singleton that follows the thread-count leak states that the resource monitor service sends
 * (ResMonitorImpl.switchResLeakState, resource type 2): 1 track, 2 report, 3 abort. States only move
 * forward; a report lists the process's Java threads in the log.
 */
enum NativeThreadMonitor {
    INSTANCE;

    private static final String TAG = NativeThreadMonitor.class.getSimpleName();
    private int mCurrState = 0;

    void switchState(long threadNum, int newState) {
        if (newState <= mCurrState) {
            Log.w(TAG, "Ignore state " + newState + ", current state: " + mCurrState);
            return;
        }
        mCurrState = newState;
        Log.d(TAG, "Switch thread leak state. New state: " + newState + ", thread num: " + threadNum);
        if (newState == 2) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Log.i(TAG, "Thread: " + e.getKey().getName() + ", frames: " + e.getValue().length);
            }
        } else if (newState == 3) {
            Log.e(TAG, "Thread leak abort for thread num: " + threadNum);
        }
    }
}
