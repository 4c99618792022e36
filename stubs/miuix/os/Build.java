package miuix.os;

import android.os.SystemProperties;

/** Stand-in for the vendor UI SDK's build flags (see miui.os.Build): global build and tablet. */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    public static final boolean IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
}
