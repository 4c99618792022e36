package com.miui.gallery.util;

import miui.util.FeatureParser;

/**
 * The device's switches for gallery features that the device's feature list sets. Written from its callers.
 */
public class BaseFeatureUtil {
    /**
     * Whether the device turns off the fast display of a camera RAW photo through the JPEG that the camera took
     * with it (the feature list's "disable_fast_display_raw", off by default).
     */
    public static boolean isDisableFastDisplayRaw() {
        return FeatureParser.getBoolean("disable_fast_display_raw", false);
    }
}
