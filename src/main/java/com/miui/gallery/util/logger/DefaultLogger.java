package com.miui.gallery.util.logger;

import android.util.Log;

/**
 * The gallery's logger (smallest version, for the bundled GL view: debug and warning lines).
 */
public class DefaultLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
