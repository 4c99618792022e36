package com.miui.gallery.util;

import com.miui.gallery.GalleryApp;

/**
 * Dimension resources of the app, read with the application's resources.
 */
public class DimensionUtils {
    private DimensionUtils() {
    }

    public static float getDimension(int resId) {
        return GalleryApp.sGetAndroidContext().getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return GalleryApp.sGetAndroidContext().getResources().getDimensionPixelSize(resId);
    }
}
