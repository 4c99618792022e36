/*
 * Decides whether the device may offer XSpace and the security space, using system properties,
 * multi-user support and the RAM device level. Both share the same blocking precondition and the
 * same low-RAM cutoff.
 */
package miui.securityspace;

import android.os.SystemProperties;
import android.os.UserManager;

import miui.util.DeviceLevel;

public class ConfigUtils {
    public static boolean isSupportXSpace() {
        if (isNotSupportRequired()) {
            return false;
        }
        return !isLowLevelDevice();
    }

    public static boolean isSupportSecuritySpace() {
        if (isNotSupportRequired()) {
            return false;
        }
        String product = SystemProperties.get("ro.product.device");
        // On a lite-version-2 build, only devices whose ro.product.device is in the list keep this
        // space. All others are refused before the later checks.
        if (isMiuiLite2() && !XSpaceConstant.SAVE_SECOND_SPACE_DEVICES.contains(product)) {
            return false;
        }
        if (isOpenMTBFTest()) {
            return false;
        }
        return !isLowLevelDevice();
    }

    private static boolean isLowLevelDevice() {
        return DeviceLevel.getDeviceLevel(1, DeviceLevel.RAM) == DeviceLevel.LOW;
    }

    private static boolean isNotSupportRequired() {
        // When persist.sys.dpc.lock is set, both features are blocked even if multiple users are
        // supported.
        if (SystemProperties.getBoolean("persist.sys.dpc.lock", false)) {
            return true;
        }
        return !UserManager.supportsMultipleUsers();
    }

    public static boolean isMiuiLite2() {
        return DeviceLevel.getMiuiLiteVersion() == 2;
    }

    private static boolean isOpenMTBFTest() {
        return SystemProperties.getBoolean("persist.mtbf.test", false);
    }
}
