/*
 * Sends messages to android.util.Log under one fixed tag, one method per level; f goes through
 * Log.wtf.
 */
package us.renbenix.edit.sdk.core.utils;

import android.util.Log;

/**
 * The edit SDK's log, under one tag.
 */
public class SdkLog {
    /**
     * Every level uses this tag, so filtering logcat on it shows all the SDK's messages.
     */
    private static final String TAG = "PGEditSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void f(String msg) {
        Log.wtf(TAG, msg);
    }
}
