package com.miui.preload;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the system's preloaded-app installer (the OS vendor's preload service, served by no registry):
 * it reinstalls a preloaded app that the user removed. This machine has no preloaded packages, so an install is
 * refused and the observer is never called. Called members only.
 */
public class PreloadedAppHelper {
    private PreloadedAppHelper() {
    }

    /** Told when an install that was started ends. */
    public interface PackageInstallObserver {
        void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras);
    }

    /** Starts installing the preloaded package; false when it is not preloaded here (always, on this machine). */
    public static boolean installPreloadedApp(Context context, String packageName, PackageInstallObserver observer) {
        return false;
    }
}
