/*
 * Returns the telephony device identifier, or an empty string when there is none, so callers never
 * receive null.
 */
package miui.util;

import android.app.ActivityThread;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import miui.telephony.TelephonyManagerUtil;

public abstract class DeviceId {
    private DeviceId() {
    }

    public static String get() {
        String id = TelephonyManagerUtil.getDeviceId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication().getSystemService("connectivity");
        // Reached only when id is null or empty, so both cases end as the empty string.
        if (id == null) {
            id = "";
        }
        return id;
    }
}
