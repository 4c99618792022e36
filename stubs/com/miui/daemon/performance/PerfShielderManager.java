package com.miui.daemon.performance;

import android.util.Log;

/**
 * Stand-in for the vendor's performance daemon client (vendor service, which can't be had): a jank report goes to
 * the log.
 */
public final class PerfShielderManager {
    private static final String TAG = "PerfShielderManager";

    private PerfShielderManager() {
    }

    public static void reportInteractionJank(String interactionName, int displayRefresh, int totalFramesCount,
            int missedFramesCount, int missedSfFramesCount, int missedAppFramesCount,
            int maxSuccessiveMissedFramesCount, long maxFrameTimeNanos, long time) {
        Log.i(TAG, "jank " + interactionName + " refresh=" + displayRefresh + " frames=" + totalFramesCount
                + " missed=" + missedFramesCount + " (sf " + missedSfFramesCount + ", app " + missedAppFramesCount
                + ") maxSuccessive=" + maxSuccessiveMissedFramesCount + " maxFrameNs=" + maxFrameTimeNanos
                + " at " + time);
    }
}
