package com.miui.gallery.util;

import android.content.Context;
import android.content.Intent;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Starts the app's services from wherever the app is: a plain start, and a foreground start where the system
 * refuses to start a service of an app in the background.
 */
public class BackgroundServiceHelper {
    private static final String TAG = "BackgroundServiceHelper";

    private BackgroundServiceHelper() {
    }

    public static void startForegroundServiceIfNeed(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            DefaultLogger.w(TAG, "background start refused, starting %s in the foreground", intent.getComponent());
            context.startForegroundService(intent);
        }
    }
}
