package miui.os;

/**
 * Stand-in for the vendor SDK's device customization lookup (vendor SDK; the device's customization data can't
 * be had). No device customizes a key here, so each lookup answers "not set": the given default, or null for an
 * array.
 */
public final class HyperOSCustFeatureResolve {
    private HyperOSCustFeatureResolve() {
    }

    public static int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public static int[] getIntArray(String key) {
        return null;
    }
}
