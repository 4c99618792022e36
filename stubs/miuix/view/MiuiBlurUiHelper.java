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

    private final BlurStateCallback mCallback;
    private boolean mSupportBlur;
    private boolean mEnableBlur;

    public MiuiBlurUiHelper(Context context, View view, boolean supportBlur, BlurStateCallback callback) {
        mSupportBlur = supportBlur;
        mCallback = callback;
    }

    /** The blur's blend colours and modes; the vendor renderer draws them, so they are not kept here. */
    public void setBlurParams(int[] blendColors, int[] blendModes, int blurRadius) {
    }

    public void setSupportBlur(boolean support) {
        mSupportBlur = support;
    }

    /** Blur can't be enabled without the vendor renderer: the callback hears that it is off. */
    public void setEnableBlur(boolean enable) {
        mEnableBlur = false;
        if (mCallback != null) {
            mCallback.onBlurEnableStateChanged(mEnableBlur);
        }
    }

    public void applyBlur(boolean apply) {
        if (mCallback != null) {
            mCallback.onBlurApplyStateChanged(mEnableBlur && apply);
        }
    }

    public static boolean enableTextBlur(View view, boolean enable, int[] blendColors, int[] blendModes) {
        return false;
    }

    public static int[] getFinalBlendColorForViewByBackgroundColor(Context context, Drawable background, int[] fallback) {
        return fallback;
    }

    /** The blend colours of a view's background for the given blend colours and modes: the colours given. */
    public static int[] getFinalBlendColorForViewByBackgroundColor(Context context, Drawable background, int[] blendColors,
            int[] blendModes) {
        return blendColors;
    }
}
