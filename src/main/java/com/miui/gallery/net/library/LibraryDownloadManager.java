package com.miui.gallery.net.library;

import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseNetworkUtils;

/** The download of the algorithm libraries: why a download failed. */
public class LibraryDownloadManager {
    public enum FailReason {
        /** The library server gave no information about the library. */
        NO_LIBRARY_INFO,
        NETWORK,
        STORAGE
    }

    /**
     * Whether a download of libraries may start: a connection and the user's consent to network use; a download that
     * the user did not ask for also waits for a connection that is not metered.
     */
    public static boolean checkCondition(boolean manual) {
        if (!BaseNetworkUtils.isNetworkConnected() || !BaseGalleryPreferences.CTA.canConnectNetwork()) {
            return false;
        }
        return manual || !BaseNetworkUtils.isActiveNetworkMetered();
    }
}
