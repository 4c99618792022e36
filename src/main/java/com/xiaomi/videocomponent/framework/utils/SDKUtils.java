/*
 * API-level predicates; as written, both return true on every device.
 */
package com.xiaomi.videocomponent.framework.utils;

public class SDKUtils {
    public static boolean equalAPI_30_R() {
        return true;
    }

    public static boolean equalAPI_24_NOUGAT() {
        return true;
    }
}
