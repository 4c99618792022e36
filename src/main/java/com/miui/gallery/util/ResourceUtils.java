/*
 * Resolves strings, plurals, integers, dimensions, colours and drawables from the application's
 * Resources, fetched again on each call through res(). Colours and drawables use the application
 * context's theme unless a page's own context is passed.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.miui.gallery.GalleryApp;

/** Reads the app's resources through the application context. */
public class ResourceUtils {
    private static Resources res() {
        return GalleryApp.sGetAndroidContext().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return res().getString(resId, formatArgs);
    }

    /**
     * The quantity picks the plural form and formatArgs fill its placeholders, so the count must
     * also be passed as an argument for it to appear.
     */
    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return res().getQuantityString(resId, quantity, formatArgs);
    }

    public static int getInt(int resId) {
        return res().getInteger(resId);
    }

    public static int getDimentionPixelsSize(int resId) {
        // The dimension is rounded to whole pixels, and a nonzero size is never less than 1 pixel.
        return res().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        return res().getColor(resId, GalleryApp.sGetAndroidContext().getTheme());
    }

    public static Drawable getDrawable(int resId) {
        return res().getDrawable(resId, GalleryApp.sGetAndroidContext().getTheme());
    }

    /** The drawable in the given context's theme (e.g. a page's activity). */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
