/*
 * Reads two integers, a system property through the hidden android.os.SystemProperties class and a
 * secure setting through Settings.Secure, logging lookup failures and answering them with a
 * fallback value.
 */
package com.xiaomi.e2ee.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {

    public static int getIntProperty(String key, int defaultValue) {
        try {
            // SystemProperties is a hidden API, so it is reached by reflection
            @SuppressLint("PrivateApi") Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed to invoke is ignored and the property's
            // default applies when the key is unset.
            return (Integer) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
            Log.e("SystemPropertiesUtils_Log", "read " + key + " failed");
        }
        // Reached only when reflection or the call threw.
        return defaultValue;
    }

    public static int getE2EEStatus(Context context) {
        try {
            final String key = "hyper_cloud_e2ee_status_micloud";
            return Settings.Secure.getInt(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException settingNotFoundException) {
            Log.e("SystemPropertiesUtils_Log", "not found hyper_cloud_e2ee_status_micloud");
        }
        // -1 is returned only when the setting is absent.
        return -1;
    }
}
