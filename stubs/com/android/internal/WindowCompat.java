package com.android.internal;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the vendor framework's window helper: shows an activity over the lock screen and sets the cutout
 * mode through the framework's own calls.
 */
public class WindowCompat {
    private WindowCompat() {
    }

    /**
     * Sets the window's display cutout mode (one of WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*).
     */
    public static void setCutoutModeAlways(Window window, int mode) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = mode;
            window.setAttributes(params);
        }
    }

    public static void setShowWhenLocked(Activity activity, boolean showWhenLocked) {
        if (activity != null) {
            activity.setShowWhenLocked(showWhenLocked);
        }
    }
}
