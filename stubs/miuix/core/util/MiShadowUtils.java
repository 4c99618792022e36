package miuix.core.util;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's soft shadow of a view. A stock device draws it as the
 * framework's elevation shadow in the given colour (the offsets have no framework counterpart).
 */
public class MiShadowUtils {
    private MiShadowUtils() {
    }

    public static void setMiShadow(View view, int color, float offsetX, float offsetY, float radius) {
        if (view == null) {
            return;
        }
        view.setOutlineAmbientShadowColor(color);
        view.setOutlineSpotShadowColor(color);
        view.setElevation(radius);
    }
}
