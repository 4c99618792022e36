/*
 * Reads Android system properties by calling the static get, getInt and getBoolean of
 * android.os.SystemProperties through reflection, looked up anew on every call. Any failure is
 * logged as a warning and turns into the caller's default.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class.
 */
public class WLReflect {
    private static final String TAG = "WLReflect";

    /**
     * Passes an empty default, so a missing property reads as "".
     */
    public static String getSystemProperties(String key) {
        return getSystemProperties(key, "");
    }

    public static String getSystemProperties(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The receiver is null because the method is static.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperties " + key, e);
            return def;
        }
    }

    public static int getSystemPropertiesInt(String key, int def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("getInt", String.class, int.class);
            // The boxed Integer result is unboxed to match the int return.
            return (Integer) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemPropertiesInt " + key, e);
            return def;
        }
    }

    public static boolean getSystemPropertiesBoolean(String key, boolean def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.w(TAG, "getSystemPropertiesBoolean " + key, e);
            return def;
        }
    }
}
