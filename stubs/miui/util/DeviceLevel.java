package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the vendor SDK's device tier (vendor SDK, which can't be had): the tier of a component is read off
 * the device's memory size (at least 8 GB high, at least 4 GB middle, else low); this is no lite build.
 */
public final class DeviceLevel {
    public static final int LOW = 1;
    public static final int MIDDLE = 2;
    public static final int HIGH = 3;

    public static final int RAM = 1;
    public static final int CPU = 2;
    public static final int GPU = 3;

    /** The memory size in whole GB, rounded up (MemTotal of /proc/meminfo; 0 where that can't be read). */
    public static final int TOTAL_RAM = readTotalRamGb();

    public static final boolean IS_MIUI_LITE_VERSION = false;

    private DeviceLevel() {
    }

    public static int getDeviceLevel(int type, int component) {
        if (TOTAL_RAM >= 8) {
            return HIGH;
        }
        return TOTAL_RAM >= 4 ? MIDDLE : LOW;
    }

    private static int readTotalRamGb() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("[^0-9]", ""));
                    return (int) ((kb + (1L << 20) - 1) >> 20);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unknown size
        }
        return 0;
    }

    /** 0: not a lite build. */
    public static int getMiuiLiteVersion() {
        return 0;
    }
}
