package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.miui.gallery.GalleryApp;

/**
 * Screen and window sizes in pixels or dp, layout direction and window modes (multi-window, small
 * freeform window), from the display metrics and the activity's window.
 */
public class ScreenUtils {
    private static DisplayMetrics metrics() {
        return GalleryApp.sGetAndroidContext().getResources().getDisplayMetrics();
    }

    public static float dpToPixel(float dp) {
        return dp * metrics().density;
    }

    public static float dpToPixel(int dp) {
        return dpToPixel((float) dp);
    }

    /** The physical screen's width, the shorter side in portrait. */
    public static int getScreenWidth() {
        DisplayMetrics m = metrics();
        return Math.min(m.widthPixels, m.heightPixels);
    }

    public static int getScreenHeight() {
        DisplayMetrics m = metrics();
        return Math.max(m.widthPixels, m.heightPixels);
    }

    /** The current width, following the orientation. */
    public static int getCurScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getCurScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHorizontal(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenVertical(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHorizontalInDp() {
        return GalleryApp.sGetAndroidContext().getResources().getConfiguration().screenWidthDp;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** An activity in multi-window mode; any other context is not. */
    public static boolean isWindowModeMultiWindow(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /** A freeform window smaller than half the screen in both directions. */
    public static boolean isSmallWindowMode(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Rect window = getCurrentDisplayWindowSizeRect((Activity) context);
        return window.width() < getScreenWidth() / 2 && window.height() < getScreenHeight() / 2;
    }

    /** The bounds of the activity's window. */
    public static Rect getCurrentDisplayWindowSizeRect(Activity activity) {
        WindowMetrics wm = activity.getSystemService(WindowManager.class).getCurrentWindowMetrics();
        return new Rect(wm.getBounds());
    }

    public static int getCurDisplayWidth(Activity activity) {
        return getCurrentDisplayWindowSizeRect(activity).width();
    }

    public static int getCurDisplayHeight(Activity activity) {
        return getCurrentDisplayWindowSizeRect(activity).height();
    }

    public static int getCurDisplayFullScreenWidth(Activity activity) {
        return activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds().width();
    }

    public static int getFullScreenHeight(Activity activity) {
        return activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds().height();
    }

    /** Whether the window shows a navigation bar. */
    public static boolean haveNavigation(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars());
    }

    /** 1 when a display cutout takes part of the window in the current orientation, else 0. */
    public static int checkCutoutLimit(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }
}
