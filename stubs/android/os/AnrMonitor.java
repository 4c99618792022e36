package android.os;

import android.app.ActivityThread;

/**
 * Stand-in for the vendor framework's ANR monitor (vendor framework, which can't be had): the member that the
 * callers use.
 */
public final class AnrMonitor {
    private AnrMonitor() {
    }

    /** The package of the current process, or null before the process has one. */
    public static String currentPackageName() {
        return ActivityThread.currentPackageName();
    }
}
