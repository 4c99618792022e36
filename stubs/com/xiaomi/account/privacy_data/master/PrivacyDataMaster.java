package com.xiaomi.account.privacy_data.master;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the privacy data SDK, which reads the device's identifiers: an app cannot read the
 * telephony device id, and there is no OAID provider here, so those are null; the Android id is the
 * platform's.
 */
public class PrivacyDataMaster {
    public static String get(Context context, PrivacyDataType type) {
        if (type == PrivacyDataType.ANDROID_ID) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }
}
