package miui.thirdappadaptation.autoui;

import android.os.SystemProperties;
import android.util.Log;

/**
 * Stand-in for the vendor framework's auto-UI log helper (vendor framework, which can't be had): errors always go
 * to the log, debug lines only while the system property persist.sys.autoui.log is true.
 */
public final class AutoUILogUtil {
    private AutoUILogUtil() {
    }

    public static boolean isLoggingEnable() {
        return SystemProperties.getBoolean("persist.sys.autoui.log", false);
    }

    public static void d(String tag, String msg) {
        if (isLoggingEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
