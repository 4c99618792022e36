package com.miui.gallery.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

/**
 * A gallery service that runs in the foreground while it works: on each start it shows its notification under
 * its id, and it leaves the foreground when it is destroyed.
 */
public abstract class ServiceBase extends Service {
    public abstract Notification getNotification();

    public abstract int getNotificationId();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = getNotification();
        if (notification != null) {
            startForeground(getNotificationId(), notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
