package miui.util;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor SDK's device feature table (miui.util.FeatureParser), which the vendor ROM ships as a
 * per-device file that is not on this machine. Here a feature is a system property "ro.feature.<name>"; a feature
 * that is not set answers the caller's default.
 */
public class FeatureParser {
    private static final String PREFIX = "ro.feature.";

    private FeatureParser() {
    }

    public static boolean hasFeature(String name, int type) {
        return !SystemProperties.get(PREFIX + name, "").isEmpty();
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = SystemProperties.get(PREFIX + name, "");
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value) || "1".equals(value);
    }

    public static int getInteger(String name, int defaultValue) {
        return SystemProperties.getInt(PREFIX + name, defaultValue);
    }

    public static String getString(String name) {
        String value = SystemProperties.get(PREFIX + name, "");
        return value.isEmpty() ? null : value;
    }
}
