package com.evlerio.airkan.common;

/**
 * The casting library's log: lines to the platform log under "Airkan-" plus the tag, at or above
 * the level set (the platform's priorities, VERBOSE 2 to ERROR 6; all by default).
 */
public final class Log {
    private static volatile int sLevel = android.util.Log.VERBOSE;

    private Log() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= sLevel) {
            android.util.Log.println(priority, "Airkan-" + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg);
    }
}
