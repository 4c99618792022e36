/*
 * Reads the major OS version code from a system property once, caches it, and compares it with 2
 * and 3.
 */
package com.miui.mishare.app.util;

import miuix.core.util.SystemProperties;

public class OSUtils {
    public static int sOsVersion;

    public static int getOSBigVersionCode() {
        // 0 means the code has not been read yet. A missing property is cached as -1, while a
        // property value of 0 is read again on each call.
        if (sOsVersion == 0) {
            sOsVersion = SystemProperties.getInt("ro.mi.os.version.code", -1);
        }
        return sOsVersion;
    }

    /**
     * True only for code 2, since 3 and above are excluded.
     */
    public static boolean isOS2Version() {
        return OSUtils.getOSBigVersionCode() >= 2 && !OSUtils.isOverOS3Version();
    }

    public static boolean isOverOS3Version() {
        return OSUtils.getOSBigVersionCode() >= 3;
    }

    public static boolean isOverOS2Version() {
        return OSUtils.getOSBigVersionCode() >= 2;
    }
}
