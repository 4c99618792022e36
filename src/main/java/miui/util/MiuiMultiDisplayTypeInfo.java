/*
 * Reads device form-factor properties once, during class initialization, and answers fixed type
 * queries from the cached values. Values stay the same for as long as the class stays loaded.
 */
package miui.util;

import android.os.SystemProperties;

public final class MiuiMultiDisplayTypeInfo {
    public static final int DEVICE_FLIP_TYPE = 4;
    public static final int DEVICE_FOLD_INSIDE_TYPE = 3;
    public static final int DEVICE_FOLD_OUTSIDE_TYPE = 5;
    public static final int DEVICE_INDEPENDENT_REAR_PHONE_TYPE = 6;
    public static final int DEVICE_PHONE_TYPE = 1;
    public static final int DEVICE_REAR_PHONE_TYPE = 2;
    /**
     * The device is a tablet if either the characteristics property equals "tablet" or the boolean
     * tablet property is true.
     */
    private static final boolean IS_TABLET = ("tablet".equals(SystemProperties.get("ro.build.characteristics", "")) || SystemProperties.getBoolean("ro.config.tablet", false));
    private static final int sDeviceStateInfo = SystemProperties.getInt("persist.sys.multi_display_type", 1);
    /**
     * Only the low 8 bits of the property give the type. For example, 0x103 yields 3, a
     * fold-inside device. A missing property defaults to 1, a phone.
     */
    private static final int sDeviceType = (sDeviceStateInfo & 255);

    public static int getDeviceType() {
        return sDeviceType;
    }

    public static boolean isFoldDeviceInside() {
        return sDeviceType == 3;
    }

    public static boolean isFoldDeviceOutside() {
        return sDeviceType == 5;
    }

    /**
     * True for either fold variant, inside (3) or outside (5).
     */
    public static boolean isFoldDevice() {
        return sDeviceType == 3 || sDeviceType == 5;
    }

    public static boolean isRearDevice() {
        return sDeviceType == 2;
    }

    public static boolean isFlipDevice() {
        return sDeviceType == 4;
    }

    public static boolean isIndependentRearDevice() {
        return sDeviceType == 6;
    }

    public static boolean isTableDevice() {
        return IS_TABLET;
    }
}
