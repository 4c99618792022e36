/*
 * Reads and writes screensaver and slideshow values in the device-wide Settings.System table. It
 * goes through the content resolver of the context held by AndroidContext. Booleans are stored as
 * the integers 1 and 0, and each getter supplies its own fallback for an unset key. Writing
 * Settings.System requires the app to hold permission to modify system settings.
 */
package com.miui.gallery.settings;

import android.content.ContentResolver;
import android.provider.Settings;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.util.GalleryAnalyticsUtils;

public class SystemSettingsHelper {
    public static void sSetDisplayName(String name) {
        Settings.System.putString(getContentResolver(), "screensaver-display-name", name);
    }

    public static int sGetSlideshowTime() {
        // An unset key reads as 30 * 60 = 1800.
        return Settings.System.getInt(getContentResolver(), "slideshow_time", 30 * 60);
    }

    public static void sSetSlideshowTime(int slideshowTime) {
        Settings.System.putInt(getContentResolver(), "slideshow_time", slideshowTime);
    }

    public static String sGetScreensaverPath() {
        String path = Settings.System.getString(getContentResolver(), "screensaver-path");
        if(path == null) {
            // An unset path is reported as "", so callers never get null here.
            path = "";
        }
        return path;
    }

    public static void sSetScreensaverPath(String screensaverPath) {
        Settings.System.putString(getContentResolver(), "screensaver-path", screensaverPath);
        // After the setting is written, an analytics event is also logged with the new path as its
        // value.
        GalleryAnalyticsUtils.trackEvent("设置屏保路径_菜单", screensaverPath);
    }

    public static void sSetScreensaverActivate(boolean screensaverActivate) {
        Settings.System.putInt(getContentResolver(), "screensaver_activate_mode", (screensaverActivate ? 1 : 0));
    }

    public static boolean sGetScreensaverActivateMode() {
        // Only a stored 1 counts as active; an unset key falls back to 0, and any other number
        // also reads as false.
        return (1 == Settings.System.getInt(getContentResolver(), "screensaver_activate_mode", 0));
    }

    public static boolean sGetScreensaverActivateOnlyCharging() {
        // Unlike the activate mode, an unset key falls back to 1, so charging-only reads as on
        // until it is written.
        return (1 == Settings.System.getInt(getContentResolver(), "screensaver_activate_only_charging", 1));
    }

    public static void sSetScreensaverActivateOnlyCharging(boolean onlyCharging) {
        Settings.System.putInt(getContentResolver(), "screensaver_activate_only_charging", (onlyCharging ? 1 : 0));
    }

    private static ContentResolver getContentResolver() {
        // Looked up on each call rather than cached.
        return AndroidContext.sGetAndroidContext().getContentResolver();
    }

    public static boolean isScreensaverPerfsInSystemSettings() {
        // Checks the raw value, so an existing key with an empty path still counts, unlike
        // sGetScreensaverPath, which turns absent into "".
        return (null != Settings.System.getString(getContentResolver(), "screensaver-path"));
    }
}
