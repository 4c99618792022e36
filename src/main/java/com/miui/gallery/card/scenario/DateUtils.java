package com.miui.gallery.card.scenario;


import com.miui.gallery.util.StaticContext;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers of the memory cards ("that day in history" and the time scenarios), in the device's
 * time zone.
 */
public class DateUtils {

    /** The current time that the cards measure against. */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private static Calendar calendarOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static int getYear(long time) {
        return calendarOf(time).get(Calendar.YEAR);
    }

    /** The month, 0 for January. */
    public static int getMonth(long time) {
        return calendarOf(time).get(Calendar.MONTH);
    }

    public static int getDayOfMonth(long time) {
        return calendarOf(time).get(Calendar.DAY_OF_MONTH);
    }

    /** "MM-dd", as the media queries' month_day column gives it. */
    public static String getMonthDay(long time) {
        Calendar calendar = calendarOf(time);
        return String.format(Locale.US, "%02d-%02d", calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The month and day in the user's language, e.g. "June 10". */
    public static String getMonthDayLocale(long time) {
        return android.text.format.DateUtils.formatDateTime(StaticContext.sGetAndroidContext(), time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR);
    }
}
