package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * The window's system bars and orientation as the full-screen pages set them: the status and navigation bars are
 * hidden or shown through the decor view's insets controller, the full-screen flag on the window.
 */
public class SystemUiUtil {
    private SystemUiUtil() {
    }

    public static void setRequestedOrientation(int orientation, Activity activity) {
        if (activity != null && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void setWindowFullScreenFlag(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void clearWindowFullScreenFlag(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Hides both bars; in multi-window mode only the status bar, since the navigation bar is the system's. */
    public static void hideSystemBars(View decorView, boolean inMultiWindowMode) {
        WindowInsetsController controller = decorView == null ? null : decorView.getWindowInsetsController();
        if (controller == null) {
            return;
        }
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(inMultiWindowMode ? WindowInsets.Type.statusBars() : WindowInsets.Type.systemBars());
    }

    /**
     * Hides the bars; lightNavigationBar draws the transient navigation bar's buttons dark, and keepNavigationBar
     * leaves the navigation bar shown.
     */
    public static void hideSystemBars(View decorView, boolean lightNavigationBar, boolean inMultiWindowMode,
            boolean keepNavigationBar) {
        WindowInsetsController controller = decorView == null ? null : decorView.getWindowInsetsController();
        if (controller == null) {
            return;
        }
        controller.setSystemBarsAppearance(lightNavigationBar ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        if (keepNavigationBar) {
            controller.hide(WindowInsets.Type.statusBars());
        } else {
            hideSystemBars(decorView, inMultiWindowMode);
        }
    }

    public static void showSystemBars(View decorView, boolean inMultiWindowMode, Context context) {
        WindowInsetsController controller = decorView == null ? null : decorView.getWindowInsetsController();
        if (controller != null) {
            controller.show(inMultiWindowMode ? WindowInsets.Type.statusBars() : WindowInsets.Type.systemBars());
        }
    }

    public static void setSystemBarsVisibility(boolean visible, View decorView, boolean inMultiWindowMode,
            Context context) {
        if (visible) {
            showSystemBars(decorView, inMultiWindowMode, context);
        } else {
            hideSystemBars(decorView, inMultiWindowMode);
        }
    }
}
