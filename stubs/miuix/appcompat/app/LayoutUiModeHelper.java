package miuix.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the UI SDK's layout mode helper: the SDK picks an activity's layout mode (phone, tablet, folded
 * and so on) from its window for its own responsive widgets. No widget of this build reads that mode, so the
 * stand-in has nothing to set.
 */
public class LayoutUiModeHelper {
    private LayoutUiModeHelper() {
    }

    public static void autoSetLayoutUiMode(Activity activity) {
    }
}
