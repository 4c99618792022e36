package com.miui.gallery.compat.view;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings that the pages change, in the form that works on every supported platform version.
 */
public class WindowCompat {
    private WindowCompat() {
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** The cutout mode, one of WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*. */
    public static void setCutoutModeAlways(Window window, int mode) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        window.setAttributes(params);
    }

    public static void setShowWhenLocked(Activity activity, boolean showWhenLocked) {
        if (activity != null) {
            activity.setShowWhenLocked(showWhenLocked);
        }
    }
}
