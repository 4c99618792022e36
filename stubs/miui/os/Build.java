package miui.os;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

/**
 * Stand-in for the vendor SDK's build info (miui.os.Build, part of the vendor framework, which can't be had):
 * the stock android.os.Build plus the flags that the callers read, derived from system properties.
 */
public class Build extends android.os.Build {
    private static final String REGION = SystemProperties.get("ro.miui.region", "");

    public static final boolean IS_INTERNATIONAL_BUILD = !REGION.isEmpty() && !"CN".equalsIgnoreCase(REGION);
    public static final boolean IS_GLOBAL_BUILD = IS_INTERNATIONAL_BUILD;
    public static final boolean IS_TABLET = SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    public static final boolean IS_DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
    public static final boolean IS_DEVELOPMENT_VERSION = !"user".equals(TYPE);
    public static final boolean IS_STABLE_VERSION = !IS_DEVELOPMENT_VERSION;
    public static final boolean IS_ALPHA_BUILD = false;
    public static final boolean IS_PRE_VERSION = false;
    public static final boolean IS_CU_CUSTOMIZATION_TEST = false;

    public static String getRegion() {
        return REGION;
    }

    public static boolean checkRegion(String region) {
        return region != null && region.equalsIgnoreCase(REGION);
    }

    /** 0: the normal user mode. */
    public static int getUserMode() {
        return 0;
    }

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
