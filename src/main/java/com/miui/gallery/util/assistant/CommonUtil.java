package com.miui.gallery.util.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.miui.gallery.GalleryApp;

/**
 * Screen helpers of the assistant (featured) pages: sizes in density-independent pixels and the window state
 * that decides their immersive header.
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
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInMultiWindowMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /** Whether the window manager blurs behind windows, which the header's gradient blur needs. */
    public static boolean isGradientBlurEnabled(Context context) {
        WindowManager windowManager = context == null ? null : context.getSystemService(WindowManager.class);
        return windowManager != null && windowManager.isCrossWindowBlurEnabled();
    }

    /** The assistant page lays its header under the status bar unless the window shares the screen. */
    public static boolean isAssistantPageImmerse(Activity activity) {
        return activity != null && !activity.isInMultiWindowMode();
    }
}
