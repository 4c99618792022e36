/*
 * Process-wide singleton that stores the SDK's effect key, effect-installed flag and precision in
 * one private SharedPreferences file. init must run first with the Application context. After
 * that, each setter writes one key and each getter reads it back with a fixed default.
 */
package us.renbenix.edit.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 编辑SDK的偏好设置：效果key、效果安装状态和精度
 */
public class EditPrefs {

    public static final String KEY_EFFECT_KEY = "pref_key_effect_key";
    public static final String KEY_EFFECT_INSTALLED = "pref_key_is_effect_installed_key";
    public static final String KEY_PRECISION = "pref_key_precision_key";

    private static final String PREFS_NAME = "pg_edit_sdk_pref";
    private static final EditPrefs INSTANCE = new EditPrefs();

    private Context context;

    private EditPrefs() {
    }

    public static EditPrefs getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only an Application instance passes this check. An Activity or Service context throws
        // here, so the singleton never holds a shorter-lived context.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Require application context!");
        }
        // Every getter and setter dereferences this field, so calling any of them before init
        // fails.
        this.context = context;
    }

    public void setEffectKey(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_EFFECT_KEY, key);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new value.
        editor.apply();
    }

    public void setEffectInstalled(boolean installed) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_EFFECT_INSTALLED, installed);
        editor.apply();
    }

    public void setPrecision(int precision) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_PRECISION, precision);
        editor.apply();
    }

    public String getEffectKey() {
        // An empty string is returned when no key was ever stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_EFFECT_KEY, "");
    }

    public int getPrecision() {
        // Defaults to precision 2. GlCapabilityListener lowers it to 1 for one renderer and driver
        // version.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_PRECISION, 2);
    }

    public boolean isEffectInstalled() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_EFFECT_INSTALLED, false);
    }
}
