package miuix.core.util;

import android.content.Intent;

/**
 * Stand-in for the vendor UI SDK's intent checks. The vendor Settings app that opens pages in its own split screen
 * is not on this machine, so no intent comes from it.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static boolean isIntentFromSettingsSplit(Intent intent) {
        return false;
    }
}
