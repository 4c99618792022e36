package com.miui.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** Network state as the screens ask for it, beside BaseNetworkUtils' application-wide answers. */
public class NetworkUtils extends BaseNetworkUtils {
    /** Whether the active network of this context's device reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Same question as isNetworkAvailable: is there an active connection. */
    public static boolean isActive(Context context) {
        return isNetworkAvailable(context);
    }
}
