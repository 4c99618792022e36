package miuix.core.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's UI helpers (miuix.core.util.MiuixUIUtils): the members that the gallery calls,
 * on the framework's display metrics and activity state.
 */
public class MiuixUIUtils {
    private MiuixUIUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp in pixels at the given density, unrounded. */
    public static float dp2px(float density, float dp) {
        return dp * density;
    }

    public static boolean isInMultiWindowMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }
}
