package com.miui.gallery.util;

/**
 * A video's position or duration in milliseconds split into its hour, minute, second and millisecond parts (the
 * seek bar's spoken position). Written from its callers.
 */
public class GalleryTimeUtils {
    private GalleryTimeUtils() {
    }

    public static int videoDurationToHour(long millis) {
        return (int) (Math.max(0, millis) / 3600000L);
    }

    public static int videoDurationToMin(long millis) {
        return (int) (Math.max(0, millis) / 60000L % 60);
    }

    public static int videoDurationToSec(long millis) {
        return (int) (Math.max(0, millis) / 1000L % 60);
    }

    public static int videoDurationToMill(long millis) {
        return (int) (Math.max(0, millis) % 1000L);
    }
}
