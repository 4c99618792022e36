package miuix.core.util;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor UI SDK's ROM helper: the vendor OS version code from its system property, 0 on a
 * device without it.
 */
public class RomUtils {
    private RomUtils() {
    }

    public static int getHyperOsVersion() {
        return SystemProperties.getInt("ro.mi.os.version.code", 0);
    }
}
