package android.os.statistics;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's performance supervision switch (vendor framework, which can't be had):
 * supervision is on while the system property persist.sys.perf_supervision is true.
 */
public final class PerfSupervisionSettings {
    private PerfSupervisionSettings() {
    }

    public static boolean isSupervisionOn() {
        return SystemProperties.getBoolean("persist.sys.perf_supervision", false);
    }
}
