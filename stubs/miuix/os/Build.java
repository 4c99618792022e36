package miuix.os;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor UI SDK's build flags (see miui.os.Build), read from the vendor's system properties:
 * global build, tablet, and the device forms (a plain device is neither foldable nor a flip).
 */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    public static final boolean IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
    public static final boolean IS_FOLDABLE = "2".equals(SystemProperties.get("persist.sys.muiltdisplay_type", ""));
    public static final boolean IS_FLIP = "1".equals(SystemProperties.get("ro.config.device_type_flip", ""));
}
