/*
 * Binds to a theme service and asks it to save a lock-screen wallpaper file.
 * initThemeMangerService must run first, and its connection callback fills mThemeService.
 * callRpcSaveLockWallpaper polls that field before calling saveLockWallpaper, and
 * unbindThemeMangerService releases the binding and clears the reference.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import miui.content.res.IThemeService;

public final class LockWallpaperProvider {
    /**
     * Volatile because the connection callbacks write it while callRpcSaveLockWallpaper polls it
     * from its own thread.
     */
    private volatile IThemeService mThemeService = null;
    private boolean mBound = false;
    private ServiceConnection mThemeConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LockWallpaperProvider.this.mThemeService = IThemeService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            LockWallpaperProvider.this.mThemeService = null;
        }
    };

    /**
     * Returns true without binding again when already connected; mBound is set only after a
     * successful bind, so a failed bind is never unbound.
     */
    public boolean initThemeMangerService(Context context) {
        if (this.mThemeService != null) {
            return true;
        }
        // A service intent must be explicit since Android 5: the package that serves the action.
        Intent intent = new Intent(ApplicationHelper.getIntentProvider().getActionThemeService());
        intent.setPackage(context.getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        boolean bound = context.bindService(intent, this.mThemeConnection, Context.BIND_AUTO_CREATE);
        if (bound) {
            this.mBound = true;
        }
        return bound;
    }

    public void unbindThemeMangerService(Context context) {
        if (this.mBound) {
            context.unbindService(this.mThemeConnection);
            this.mBound = false;
        }
        this.mThemeService = null;
    }

    /**
     * Returns false when no connection arrives in time or the remote call throws. Service
     * connection callbacks arrive on the main thread, so the wait can only succeed when this runs
     * off that thread.
     */
    public boolean callRpcSaveLockWallpaper(String filePath) {
        try {
            // Wait up to five times, a little longer each time, for the service to connect
            int attempt = 0;
            while (this.mThemeService == null) {
                int nextAttempt = attempt + 1;
                if (attempt >= 5) {
                    break;
                }
                // Sleeps 200, 400, 600, 800 and then 1000 ms, about three seconds in total, before
                // giving up.
                Thread.sleep((long) (nextAttempt * 200));
                attempt = nextAttempt;
            }
            if (this.mThemeService == null) {
                return false;
            }
            return this.mThemeService.saveLockWallpaper(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
