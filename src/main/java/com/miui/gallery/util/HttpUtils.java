package com.miui.gallery.util;

import android.util.Pair;

import com.miui.gallery.lifecycle.GalleryAppLifecycle;

/**
 * Parameters that every media request of the sync carries (written from its callers): whether the gallery is
 * in the foreground when it asks, and the gallery's version.
 */
public class HttpUtils {
    private HttpUtils() {
    }

    public static Pair<String, String> getAppLifecycleParameter() {
        return new Pair<>("appLifecycle",
                GalleryAppLifecycle.getInstance().isAppForeground() ? "foreground" : "background");
    }

    public static Pair<String, String> getApkVersionParameter() {
        return new Pair<>("apkVersion", String.valueOf(MiscUtil.getAppVersionCode()));
    }
}
