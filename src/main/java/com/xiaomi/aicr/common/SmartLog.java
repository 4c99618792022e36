/*
 * Thin wrappers over android.util.Log that add the AiCrEngine_ prefix to every tag and return
 * Log's result, so all messages from these classes share one tag prefix for filtering.
 */
package com.xiaomi.aicr.common;

import android.util.Log;

public class SmartLog {
    private static final String PREFIX = "AiCrEngine_";
    public static int e(String tag, String msg) {
        return Log.e(PREFIX + tag, msg);
    }
    public static int e(String tag, String msg, Exception e) {
        return Log.e(PREFIX + tag, msg, e);
    }


    public static int i(String tag, String msg) {
        return Log.i(PREFIX + tag, msg);
    }

    public static int d(String tag, String msg) {
        return Log.d(PREFIX + tag, msg);
    }
}
