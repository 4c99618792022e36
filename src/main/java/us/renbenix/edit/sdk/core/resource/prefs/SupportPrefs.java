/*
 * Keeps two flags in the private pg_sdk preferences: whether a check has run and whether support
 * was found. isChecked defaults to false and isSupported to true, so an empty store reads as
 * supported but not yet checked. Writes use commit, which saves before returning.
 */
package us.renbenix.edit.sdk.core.resource.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SupportPrefs {
    public static final String PREFS_NAME = "pg_sdk";

    public static boolean isChecked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("isChecked", false);
    }

    public static void setSupported(Context context, boolean check) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is isSupport, the same key that isSupported reads.
        prefs.edit().putBoolean("isSupport", check).commit();
    }

    public static void setChecked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isChecked", true).commit();
    }

    public static boolean isSupported(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("isSupport", true);
    }
}
