package miuix.device;

import miui.util.DeviceLevel;

/**
 * Stand-in for the vendor UI SDK's device tiers (miuix.device.DeviceUtils), which the vendor reads from its own
 * device tables: here they follow the memory tier of the miui.util.DeviceLevel stand-in. The device level is
 * 0 low, 1 middle, 2 high; the computing power level is 0 where the memory size is unknown, else 1 (low) to 5
 * (high).
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getDeviceLevel() {
        return DeviceLevel.getDeviceLevel(DeviceLevel.RAM, DeviceLevel.RAM) - 1;
    }

    public static int getComputilityLevel() {
        if (DeviceLevel.TOTAL_RAM <= 0) {
            return 0;
        }
        switch (DeviceLevel.getDeviceLevel(DeviceLevel.RAM, DeviceLevel.RAM)) {
            case DeviceLevel.HIGH:
                return 5;
            case DeviceLevel.MIDDLE:
                return 3;
            default:
                return 1;
        }
    }
}
