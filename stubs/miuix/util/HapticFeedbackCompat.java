// Stand-in for the vendor UI SDK's miuix.util.HapticFeedbackCompat (no registry serves it): the vendor's haptic
// effects by id, played by the device's linear motor. A stock device has no such effects: nothing is played.
package miuix.util;

import android.content.Context;

public class HapticFeedbackCompat {
    public HapticFeedbackCompat(Context context) {
    }

    /** Plays the vendor effect {@code effectId} off the caller's thread; false: no effect is played here. */
    public boolean performExtHapticFeedbackAsync(int effectId) {
        return false;
    }
}
