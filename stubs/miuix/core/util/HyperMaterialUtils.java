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

    /** Lays the material on the view: without the vendor's renderer nothing is drawn (false). */
    public static boolean applyViewMaterial(android.view.View view, MaterialConfig config) {
        return false;
    }

    /** Makes the view a material container (its blur behind): without the vendor's renderer nothing is drawn. */
    public static boolean applyContainer(android.view.View view, MaterialConfig.BlurConfig config) {
        return false;
    }

    /** Lays the material's colours on the view: without the vendor's renderer nothing is drawn. */
    public static boolean applyElement(android.view.View view, MaterialConfig config) {
        return false;
    }
}
