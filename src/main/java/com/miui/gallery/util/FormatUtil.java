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

    /** A video's duration in milliseconds as "mm:ss", or "h:mm:ss" when the video lasts an hour or more. */
    public static String formatVideoDuration(boolean isHour, long durationMillis) {
        return formatVideoPosition(isHour, durationMillis);
    }

    /** A play position in milliseconds as "mm:ss", or "h:mm:ss" in a video of an hour or more. */
    public static String formatVideoPosition(boolean isHour, long positionMillis) {
        long seconds = Math.max(0, positionMillis) / 1000;
        if (isHour) {
            return String.format(java.util.Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(java.util.Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A play position in milliseconds as "mm:ss" ("h:mm:ss" from an hour up). */
    public static String formatVideoPosition(long positionMillis) {
        return formatVideoPosition(positionMillis >= DateUtils.HOUR_IN_MILLIS, positionMillis);
    }
}
