package miuix.animation.utils;

import android.util.Log;

/**
 * Stand-in for the vendor animation library's debug log: a debug line under "miuix_anim".
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void debug(String message) {
        Log.d("miuix_anim", message);
    }
}
