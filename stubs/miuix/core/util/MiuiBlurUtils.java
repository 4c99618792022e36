package miuix.core.util;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's blur helper. The background blur it drives is a feature of the vendor's
 * renderer, which a stock device (and Robolectric) does not have: blur reports itself unsupported, and the
 * setters leave the view as it is and answer false.
 */
public class MiuiBlurUtils {
    private MiuiBlurUtils() {
    }

    public static boolean isEnable() {
        return false;
    }

    public static boolean isEffectEnable(Context context) {
        return false;
    }

    public static boolean setViewBlurMode(View view, int mode) {
        return false;
    }

    public static boolean setBackgroundBlurMode(View view, int mode) {
        return false;
    }

    public static boolean setBackgroundBlur(View view, int radius) {
        return false;
    }

    public static boolean setBackgroundBlurRadius(View view, int radius) {
        return false;
    }

    public static boolean setBgCommonLinearGradientBlur(View view, int direction, int height) {
        return false;
    }

    public static boolean setMixEffectEnabled(View view, boolean enabled) {
        return false;
    }

    public static boolean addBackgroundBlenderColor(View view, int color, int mode) {
        return false;
    }

    public static boolean clearBackgroundBlendConfig(View view) {
        return false;
    }

    public static boolean clearBackgroundBlur(View view) {
        return false;
    }
}
