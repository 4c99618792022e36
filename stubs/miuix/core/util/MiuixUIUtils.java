package miuix.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the vendor UI SDK's UI helpers: dp to pixels and the multi-window state of an activity.
 */
public class MiuixUIUtils {
    private MiuixUIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isInMultiWindowMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }
}
