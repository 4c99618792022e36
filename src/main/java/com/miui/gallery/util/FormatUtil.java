package com.miui.gallery.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;

/**
 * Text forms of sizes and durations as the gallery shows them. Written from its callers.
 */
public class FormatUtil {

    private FormatUtil() {
    }

    /** A byte count in the locale's short form (for example "1.2 MB"). */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /** A video's duration in seconds (the media rows' unit) as "m:ss", or "h:mm:ss" from an hour up. */
    public static String formatVideoDuration(long durationSeconds) {
        return DateUtils.formatElapsedTime(Math.max(0, durationSeconds));
    }
}
