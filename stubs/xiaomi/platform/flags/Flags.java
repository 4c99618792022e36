package xiaomi.platform.flags;

/**
 * Stand-in for the vendor platform's build-time feature flags (generated into the system image,
 * which can't be had). This is no build with the XRing platform feature, so its flag is off.
 */
public final class Flags {
    private Flags() {
    }

    public static boolean xringEnabled() {
        return false;
    }
}
