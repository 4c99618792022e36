package com.miui.daemon.performance;

import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.app.IPerfShielder;

/**
 * Stand-in for the vendor's performance daemon client (vendor service, which can't be had): a jank report goes to
 * the log; getService() hands out the daemon's binder interface from the service manager ("perfshielder"),
 * null where no such service runs (as here).
 */
public final class PerfShielderManager {
    private static final String TAG = "PerfShielderManager";

    private static final String SERVICE_NAME = "perfshielder";

    private PerfShielderManager() {
    }

    public static IPerfShielder getService() {
        return IPerfShielder.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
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
