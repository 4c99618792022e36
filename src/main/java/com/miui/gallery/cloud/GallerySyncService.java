package com.miui.gallery.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the manifest declares for the gallery's sync adapter (action android.content.SyncAdapter): the
 * system's sync manager binds it when a sync of the Xiaomi account on the gallery provider's authority is due.
 */
public class GallerySyncService extends Service {
    private static final Object sLock = new Object();
    private static GallerySyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GallerySyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
