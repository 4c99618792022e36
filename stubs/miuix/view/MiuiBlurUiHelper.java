package miuix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's blur helper of views and text. The blur and colour blending are drawn by
 * the vendor's renderer, which a stock device does not have: nothing is blurred, enabling answers false, and
 * the blend colours of a background are the fallback that the caller gives.
 */
public class MiuiBlurUiHelper {
    /**
     * Told about the blur of a view: whether it can be enabled, whether it is applied, and when its parameters
     * are to be made.
     */
    public interface BlurStateCallback {
        default void onBlurEnableStateChanged(boolean enabled) {
        }

        default void onBlurApplyStateChanged(boolean applied) {
        }

        default void onCreateBlurParams(MiuiBlurUiHelper helper) {
        }
    }

    public static boolean enableTextBlur(View view, boolean enable, int[] blendColors, int[] blendModes) {
        return false;
    }

    public static int[] getFinalBlendColorForViewByBackgroundColor(Context context, Drawable background, int[] fallback) {
        return fallback;
    }
}
