package miuix.view;

import android.view.View;

/**
 * Stand-in for the vendor UI SDK's haptic helper. The vendor's haptic effects need the vendor's vibrator
 * service: none is played (false), so callers fall back to the view's own haptic feedback.
 */
public class HapticCompat {
    private HapticCompat() {
    }

    public static boolean performHapticFeedback(View view, int feedbackConstant) {
        return false;
    }
}
