package miui.os;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

/**
 * Stand-in for the vendor OS's build information: the stock {@link android.os.Build} fields plus the
 * vendor's build flags, read from the same system properties that the vendor build sets (absent here,
 * so a plain device reads as a China-region stable phone build).
 */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    public static final boolean IS_GLOBAL_BUILD = IS_INTERNATIONAL_BUILD;
    public static final boolean IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
    public static final boolean IS_ALPHA_BUILD = SystemProperties.get("ro.product.mod_device", "").endsWith("_alpha");
    public static final boolean IS_DEVELOPMENT_VERSION = "dev".equals(SystemProperties.get("ro.miui.build.type", ""));
    public static final boolean IS_PRE_VERSION = "pre".equals(SystemProperties.get("ro.miui.build.type", ""));
    public static final boolean IS_STABLE_VERSION = !IS_ALPHA_BUILD && !IS_DEVELOPMENT_VERSION && !IS_PRE_VERSION;
    public static final boolean IS_CU_CUSTOMIZATION_TEST = "cu".equals(SystemProperties.get("ro.miui.cust_variant", ""));
    public static final boolean IS_DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;

    public static String getRegion() {
        return SystemProperties.get("ro.miui.region", "CN");
    }

    public static boolean checkRegion(String region) {
        return getRegion().equalsIgnoreCase(region);
    }

    /** 1 for the simple ("elderly") user mode, 0 for the normal one. */
    public static int getUserMode() {
        return SystemProperties.getInt("persist.sys.user_mode", 0);
    }

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
