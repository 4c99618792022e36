package com.miui.enterprise.settings;

import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor framework's enterprise settings store com.miui.enterprise.settings.EnterpriseSettings
 * (vendor framework, which can't be had). This device is not activated for enterprise management
 * (ENTERPRISE_ACTIVATED is false), which the device owner's enrolment would change and no one does here. The
 * policy values are kept per user in Settings.Secure; a list is one comma-separated value.
 */
public final class EnterpriseSettings {
    public static final boolean ENTERPRISE_ACTIVATED = false;

    private EnterpriseSettings() {
    }

    /** The user whose policy applies to the calling process. */
    public static int getUserId() {
        return UserHandle.myUserId();
    }

    public static boolean isBootComplete() {
        return "1".equals(android.os.SystemProperties.get("sys.boot_completed"));
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue, getUserId());
    }

    public static int getInt(Context context, String key, int defaultValue, int userId) {
        return Settings.Secure.getIntForUser(context.getContentResolver(), key, defaultValue, userId);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, getUserId());
    }

    public static String getString(Context context, String key, int userId) {
        return Settings.Secure.getStringForUser(context.getContentResolver(), key, userId);
    }

    /** The entries of a comma-separated list setting; an empty list for none. */
    public static List<String> parseListSettings(String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
