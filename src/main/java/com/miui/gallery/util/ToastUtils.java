/*
 * Every overload ends in the four-argument text method: the id overloads first resolve the string
 * through the caller's context, and that method drops a null context or text, then shows the toast
 * at once on the main thread or posts it through one shared main-thread handler.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread (posted to the main thread), by text or string id; the short length
 * unless the caller says otherwise.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void makeText(Context context, int resId) {
        if (context != null) {
            makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void makeText(Context context, int resId, int duration) {
        if (context != null) {
            makeText(context, context.getString(resId), duration);
        }
    }

    public static void makeText(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static void makeText(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        // The runnable captures the application context, so a posted toast holds no reference to
        // the caller's context; the given context is used when getApplicationContext returns null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(app, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void makeTextLong(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_LONG);
    }

    public static void makeTextLong(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_LONG);
    }
}
