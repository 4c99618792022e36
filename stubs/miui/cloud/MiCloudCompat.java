package miui.cloud;

import java.util.Locale;

/**
 * Stand-in for the vendor framework's cloud helper: writes a byte count with its unit (B, KB, MB, GB, TB; steps
 * of 1024, one decimal above bytes), as the sync pages show sizes.
 */
public class MiCloudCompat {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private MiCloudCompat() {
    }

    public static String getQuantityStringWithUnit(long size) {
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%d%s", (long) value, UNITS[unit])
                : String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
