package com.miui.gallery.util;

import com.miui.gallery.R;

import miuix.appcompat.app.Fragment;

/**
 * Gives the gallery's content fragments their theme. Written from its callers.
 */
public class ThemeUtils {

    /** The kinds of content screen: a plain one, or a secondary screen whose action bar blurs all content. */
    public enum ThemeType {
        DEFAULT,
        SECONDARY_CONTENT_ACTION_BAR_BLUR_ALL
    }

    private ThemeUtils() {
    }

    public static void setFragmentTheme(Fragment fragment) {
        setFragmentTheme(fragment, ThemeType.DEFAULT);
    }

    /**
     * Sets the fragment's theme for the kind of screen. The AndroidX action bar that shows these has no blur, so
     * both kinds take the gallery's theme.
     */
    public static void setFragmentTheme(Fragment fragment, ThemeType type) {
        if (fragment != null) {
            fragment.setThemeRes(R.style.GalleryTheme);
        }
    }
}
