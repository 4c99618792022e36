package handoff;

import android.util.Log;

/**
 * Stand-in for the handoff SDK's internal log: a line under "Handoff-" plus the tag, the message
 * formatted with its arguments when there are any.
 */
public final class HandoffLog {
    private HandoffLog() {
    }

    public static void log(String tag, String format, Object[] args) {
        Log.i("Handoff-" + tag, args == null ? format : String.format(format, args));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e("Handoff-" + tag, message, error);
    }
}
