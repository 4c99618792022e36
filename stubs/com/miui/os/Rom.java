package com.miui.os;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor SDK's ROM facts (com.miui.os.Rom): read from the system properties that the vendor ROM
 * sets. A stock device (and Robolectric) has none of them, so it reads as no vendor ROM of the China region.
 */
public class Rom {
    public static final boolean IS_MIUI = !SystemProperties.get("ro.miui.ui.version.name", "").isEmpty();
    public static final boolean IS_INTERNATIONAL = SystemProperties.get("ro.product.mod_device", "").endsWith("_global");

    private Rom() {
    }
}
