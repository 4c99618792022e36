package miuix.core.util;

/**
 * Stand-in for the vendor UI SDK's system property reader (miuix.core.util.SystemProperties): hands on to the
 * framework's android.os.SystemProperties.
 */
public class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return android.os.SystemProperties.getInt(key, defaultValue);
    }
}
