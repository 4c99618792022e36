package com.miui.gallery.domain;

import android.os.Build;

import java.util.Locale;

/**
 * What the algorithm libraries' choice depends on: the chip of the device.
 */
public class LibraryStrategyUtils {
    private LibraryStrategyUtils() {
    }

    private static String socManufacturer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER : "";
    }

    private static String socModel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;
    }

    /**
     * A MediaTek chip (its maker, or a hardware name of the "mt" family).
     */
    public static boolean isMtk() {
        return "mediatek".equalsIgnoreCase(socManufacturer())
                || Build.HARDWARE != null && Build.HARDWARE.toLowerCase(Locale.US).startsWith("mt");
    }

    /**
     * The MediaTek MT6897 chip.
     */
    public static boolean isMT6897() {
        String model = socModel();
        return model != null && model.toUpperCase(Locale.US).contains("MT6897");
    }
}
