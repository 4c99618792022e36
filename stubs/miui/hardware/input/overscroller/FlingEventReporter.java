package miui.hardware.input.overscroller;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor framework's fling statistics reporter (vendor framework; it reports to a vendor
 * service, which can't be had): flings are counted per process and source (0 touch, 1 scroller) and a publish
 * writes the counts to the log and starts over.
 */
public final class FlingEventReporter {
    private static final String TAG = "FlingEventReporter";
    private static final FlingEventReporter INSTANCE = new FlingEventReporter();

    private final Map<String, Integer> mCounts = new HashMap<>();

    private FlingEventReporter() {
    }

    public static FlingEventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueueFlingEvent(String processName, int source) {
        mCounts.merge(processName + "/" + source, 1, Integer::sum);
    }

    public synchronized void publishFlingEvent() {
        if (!mCounts.isEmpty()) {
            Log.i(TAG, "flings " + mCounts);
            mCounts.clear();
        }
    }
}
