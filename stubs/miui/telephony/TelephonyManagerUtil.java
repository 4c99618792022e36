package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Stand-in for the vendor SDK's telephony helper miui.telephony.TelephonyManagerUtil (vendor framework, which can't
 * be had): the member that the callers use. The device id is the stock telephony manager's (IMEI or MEID) for
 * the current application, or null where there is no telephony or the caller may not read it.
 */
public final class TelephonyManagerUtil {
    private static final String TAG = "TelephonyManagerUtil";

    private TelephonyManagerUtil() {
    }

    public static String getDeviceId() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            Log.w(TAG, "no device id: " + e);
            return null;
        }
    }
}
