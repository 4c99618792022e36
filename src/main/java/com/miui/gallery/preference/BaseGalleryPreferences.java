/*
 * Each accessor fetches the preferences file through the app context and reads one key with a
 * fixed default. Each setter puts a value on a fresh editor and calls apply. apply updates the
 * values in memory at once and writes them to disk later.
 */
package com.miui.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.gallery.GalleryApp;

/**
 * The base preferences every module reads (network agreement, debug switches), kept in the app's
 * preferences file {@value #PREFERENCES_NAME}; each group's keys carry the group's name.
 */
public class BaseGalleryPreferences {
    public static final String PREFERENCES_NAME = "com.miui.gallery_preferences_new";

    /**
     * Opens the file in private mode through the app's context, so callers need no Context of
     * their own.
     */
    protected static SharedPreferences sp() {
        return GalleryApp.sGetAndroidContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call, so a setter's puts take effect only when that same editor
     * is applied.
     */
    protected static SharedPreferences.Editor edit() {
        return sp().edit();
    }

    /**
     * Keys start with CTA_. Every flag here reads false when it was never stored.
     */
    public static class CTA {
        private static final String PREFIX = "CTA_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean allowUseOnOfflineGlobal() {
            return sp().getBoolean(key("allowUseOnOfflineGlobal"), false);
        }

        public static boolean canConnectNetwork() {
            return sp().getBoolean(key("canConnectNetwork"), false);
        }

        /**
         * Uses contains, so it tells a key that was never written from one that was written false;
         * canConnectNetwork returns false in both cases.
         */
        public static boolean containCTACanConnectNetworkKey() {
            return sp().contains(key("canConnectNetwork"));
        }

        public static boolean hasShownNetworkingAgreements() {
            return sp().getBoolean(key("shownNetworkingAgreements"), false);
        }

        public static boolean isSystemCTAPermissionAllowed() {
            return sp().getBoolean(key("systemCTAPermissionAllowed"), false);
        }

        public static boolean remindConnectNetworkEveryTime() {
            return sp().getBoolean(key("remindConnectNetworkEveryTime"), false);
        }

        public static void setCanConnectNetwork(boolean value) {
            edit().putBoolean(key("canConnectNetwork"), value).apply();
        }

        public static void setRemindConnectNetworkEveryTime(boolean value) {
            edit().putBoolean(key("remindConnectNetworkEveryTime"), value).apply();
        }

    }

    /**
     * The printLog switch reads false unless it was stored true.
     */
    public static class Debug {
        private static final String PREFIX = "Debug_";

        private static String key(String name) {
            return PREFIX + name;
        }

        public static boolean isPrintLog() {
            return sp().getBoolean(key("printLog"), false);
        }

    }

}
