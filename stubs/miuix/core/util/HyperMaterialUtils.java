package miuix.core.util;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's material (frosted glass) switch. The material is drawn by the vendor's
 * renderer, which a stock device does not have: the feature is off.
 */
public class HyperMaterialUtils {
    private HyperMaterialUtils() {
    }

    public static boolean isEnable() {
        return false;
    }

    public static boolean isFeatureEnable(Context context) {
        return false;
    }
}
