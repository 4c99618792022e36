package miui.cloud.common;

import android.util.Log;

/**
 * Stand-in for the vendor cloud SDK's logger (not on this machine): writes to the Android log.
 */
public class XLogger {
    private static final String TAG = "XLogger";

    public static void logi(String message) {
        Log.i(TAG, message);
    }
}
