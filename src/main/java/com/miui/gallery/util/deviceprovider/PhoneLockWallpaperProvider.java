/*
 * Binds to a theme service by intent action and keeps its binder interface in a field that the
 * connection callbacks set and clear. A caller binds first, then asks the service to save a lock
 * wallpaper from a path, waiting briefly if the connection has not arrived yet, and unbinds when
 * done.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import miui.content.res.IThemeService;

public class PhoneLockWallpaperProvider implements LockWallpaperProviderInterface {
    /**
     * Volatile so a write from the connection callbacks is seen by the thread waiting in
     * callRpcSaveLockWallpaper.
     */
    private volatile IThemeService mThemeService = null;
    private boolean mBound = false;
    private ServiceConnection mThemeConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PhoneLockWallpaperProvider.this.mThemeService = IThemeService.Stub.asInterface(iBinder);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            PhoneLockWallpaperProvider.this.mThemeService = null;
        }
    };

    public PhoneLockWallpaperProvider() {
    }

    public boolean initThemeMangerService(Context context) {
        // A live connection is reused, so repeated calls do not bind again.
        if (this.mThemeService != null) {
            return true;
        }
        // A service intent must be explicit since Android 5: the package that serves the action.
        Intent intent = new Intent(ApplicationHelper.getIntentProvider().getActionThemeService());
        intent.setPackage(context.getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        boolean bound = context.bindService(intent, this.mThemeConnection, Context.BIND_AUTO_CREATE);
        // Stays true once any bind has succeeded, so a later failed bind does not stop unbinding.
        this.mBound = this.mBound || bound;
        return bound;
    }

    public void unbindThemeMangerService(Context context) {
        if (this.mBound) {
            context.unbindService(this.mThemeConnection);
            this.mBound = false;
            // Cleared here because onServiceDisconnected is not delivered for an explicit unbind.
            this.mThemeService = null;
        }

    }

    public boolean callRpcSaveLockWallpaper(String path) {
        int attempts = 0;

        try {
            // Wait for the service connection, up to 5 attempts with growing delays
            int nextAttempt;
            // Sleeps 200, 400, 600, 800 and 1000 ms, at most 3 seconds in total, before giving up.
            while(this.mThemeService == null && (nextAttempt = attempts + 1) <= 5) {
                attempts = nextAttempt;
                Thread.sleep(nextAttempt * 200);
            }

            if (this.mThemeService != null) {
                return this.mThemeService.saveLockWallpaper(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
