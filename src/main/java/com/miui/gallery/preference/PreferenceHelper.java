/*
 * Static wrappers read and write single typed values in the shared preferences returned by
 * BaseGalleryPreferences.sp(), fetched anew on each call. Getters fall back to the caller's
 * default when a key is absent, and every write commits with apply().
 */
package com.miui.gallery.preference;

import android.content.SharedPreferences;

/** Plain key/value access to the app's preferences file, for values that have no group of their own. */
public class PreferenceHelper {
    /**
     * Every accessor goes through this, so all keys share whatever single store
     * BaseGalleryPreferences.sp() returns.
     */
    private static SharedPreferences sp() {
        return BaseGalleryPreferences.sp();
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    public static void removeKey(String key) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // following get sees the change.
        sp().edit().remove(key).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        // Returns def when the key is absent; a value stored under the key with another type makes
        // SharedPreferences throw ClassCastException.
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
