package miui.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Stand-in for the vendor's haptic feedback helper. Its extended effect ids belong to the vendor's
 * vibrator HAL; here an id plays the stock predefined effect of the same number through the
 * stock {@link Vibrator}, and an id that the stock framework does not define plays nothing.
 */
public class HapticFeedbackUtil {
    private final Context mContext;
    private final boolean mOnlyOnce;

    public HapticFeedbackUtil(Context context, boolean onlyOnce) {
        mContext = context;
        mOnlyOnce = onlyOnce;
    }

    public boolean performExtHapticFeedback(int effectId) {
        Vibrator vibrator = mContext.getSystemService(Vibrator.class);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        switch (effectId) {
            case VibrationEffect.EFFECT_CLICK:
            case VibrationEffect.EFFECT_DOUBLE_CLICK:
            case VibrationEffect.EFFECT_TICK:
            case VibrationEffect.EFFECT_HEAVY_CLICK:
                vibrator.vibrate(VibrationEffect.createPredefined(effectId));
                return true;
            default:
                return false;
        }
    }
}
