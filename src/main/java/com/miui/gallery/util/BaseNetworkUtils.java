/*
 * Answers network questions from the app context's ConnectivityManager on every call, with no
 * caching.
 */
package com.miui.gallery.util;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.miui.gallery.GalleryApp;

/** Whether the device is online now, and whether its active network is metered. */
public class BaseNetworkUtils {
    private static ConnectivityManager cm() {
        return GalleryApp.sGetAndroidContext().getSystemService(ConnectivityManager.class);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = cm();
        if (cm == null) {
            return false;
        }
        // Only the active network's capabilities count: no active network gives null caps, which
        // means offline.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isActiveNetworkMetered() {
        ConnectivityManager cm = cm();
        // No ConnectivityManager is treated as metered.
        return cm == null || cm.isActiveNetworkMetered();
    }
}
