package com.miui.gallery.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the screen that do not depend on a page.
 */
public class BaseScreenUtil {
    /** The secure setting of the system navigation mode; 2 is gesture navigation. */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    private BaseScreenUtil() {
    }

    /** Whether the system is navigated by full-screen gestures instead of the navigation bar's buttons. */
    public static boolean isFullScreenGestureNav(Context context) {
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) == NAV_BAR_MODE_GESTURAL;
    }
}
