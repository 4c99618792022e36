/*
 * Builds the minimal ongoing notification that a foreground service must show, creating its
 * channel the first time it is needed.
 */
package com.miui.gallery.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.miui.gallery.R;

/** The gallery's plain notifications: the silent one that a foreground service shows while it works. */
public class NotificationHelper {
    private static final String CHANNEL_SERVICE = "com.miui.gallery.service";

    private NotificationHelper() {
    }

    public static Notification getEmptyNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel must exist before the builder uses its id, and it is created only once;
        // IMPORTANCE_MIN keeps it silent and out of the status bar.
        if (manager != null && manager.getNotificationChannel(CHANNEL_SERVICE) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        // Ongoing, so the user cannot swipe it away while the service runs.
        return new Notification.Builder(context, CHANNEL_SERVICE)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOngoing(true)
                .build();
    }
}
