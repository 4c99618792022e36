package com.miui.gallery.util.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.miui.gallery.GalleryApp;

import miuix.core.util.MiuiBlurUtils;

/**
 * Small helpers of the assistant (featured) pages: dp to pixels on the app's display, the screen orientation,
 * the multi-window state and whether the blurred (immersive) looks can be drawn.
 */
public class CommonUtil {
    private CommonUtil() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * GalleryApp.sGetAndroidContext().getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static boolean isScreenLandScape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInMultiWindowMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /**
     * The gradient blur under the action bar needs the renderer's blur effect.
     */
    public static boolean isGradientBlurEnabled(Context context) {
        return MiuiBlurUtils.isEffectEnable(context);
    }

    /**
     * The assistant page lays its content under a blurred, transparent action bar only where the blur can be
     * drawn and the window is not split.
     */
    public static boolean isAssistantPageImmerse(Context context) {
        return MiuiBlurUtils.isEffectEnable(context) && !isInMultiWindowMode(context);
    }
}
