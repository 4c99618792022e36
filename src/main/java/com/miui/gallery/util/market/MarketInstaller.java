package com.miui.gallery.util.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Installs a companion app through the device's app store: a subclass names the package, the lowest version it
 * needs and what it does on each step of the install. The install opens the package's page in the app store
 * (the store does the download and install); a device without an app store fails at once (-1). The state is
 * 1 (started) or 2 (installing) while an install is under way here, else 0.
 */
public abstract class MarketInstaller {
    private static final String TAG = "MarketInstaller";

    /** 0: no install under way; 1: started; 2: installing. */
    protected volatile int mInstallState = 0;

    public abstract String getPackageName();

    /** The lowest version code that counts as installed. */
    public abstract long getPackageMinVersion();

    /** The string of the download notification's title. */
    public abstract int getDownloadNotificationTitle();

    public abstract void onInstalling();

    public abstract void onInstallLimit();

    public abstract void onInstallStart();

    public abstract void onInstallResume();

    public abstract void onInstallFail(int errorCode, int subCode);

    public abstract void onInstallSuccess();

    /** Whether the package is installed in at least its minimum version. */
    public boolean isPackageAvailable() {
        Context context = GalleryApp.sGetAndroidContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.getLongVersionCode() >= getPackageMinVersion();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the install of the package through the app store; an install under way is not started twice. */
    public void installPackage() {
        if (mInstallState == 1 || mInstallState == 2) {
            onInstalling();
            return;
        }
        if (isPackageAvailable()) {
            onInstallSuccess();
            return;
        }
        mInstallState = 1;
        onInstallStart();
        Context context = GalleryApp.sGetAndroidContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            mInstallState = 0;
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no app store to install %s", getPackageName());
            mInstallState = 0;
            onInstallFail(-1, -1);
        }
    }
}
