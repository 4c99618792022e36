/*
 * Builds a dash-separated year-month-day-hour-minute-second-millisecond string from the current
 * time, which GalleryPathUtils uses to make screenshot file names unique.
 */
package com.xiaomi.videocomponent.galleryvideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {
    public static StringBuilder sFormatBuilder = new StringBuilder();

    public static Formatter sFormatter = new Formatter(
            sFormatBuilder, Locale.getDefault());

    public static String formatStringForTime() {
        //format time
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        return formatter.format(date);
    }
}
