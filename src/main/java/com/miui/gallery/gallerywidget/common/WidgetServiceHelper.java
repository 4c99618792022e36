/*
 * Starts a service in the foreground, catching and printing any exception from the start so the
 * caller continues without it.
 */
package com.miui.gallery.gallerywidget.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class WidgetServiceHelper {
    public static void startForegroundServiceIfNeed(Context context, Intent intent) {
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
