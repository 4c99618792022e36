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

    /** "yyyy-MM-dd" (the today-of-year pages split off the year at the first "-"). */
    public static String getDateFormat(long time) {
        Calendar calendar = calendarOf(time);
        return String.format(Locale.US, "%04d-%s", calendar.get(Calendar.YEAR), getMonthDay(time));
    }

    /** The month and day in the user's language, e.g. "June 10". */
    public static String getMonthDayLocale(long time) {
        return android.text.format.DateUtils.formatDateTime(StaticContext.sGetAndroidContext(), time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR);
    }

    /** The start (00:00) of the time's day: two times of one day give the same value. */
    public static long getDateTime(long time) {
        Calendar calendar = calendarOf(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Whether two times fall on the same day. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar first = calendarOf(time1);
        Calendar second = calendarOf(time2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** The year in the user's language, e.g. "2024" (the digits first, as the titles take them). */
    public static String getYearLocale(long time) {
        return android.text.format.DateUtils.formatDateTime(StaticContext.sGetAndroidContext(), time,
                android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
    }

    /** The season of the time: 0 spring (March to May), 1 summer, 2 autumn, 3 winter (December to February). */
    public static int getSeason(long time) {
        return ((getMonth(time) + 10) % 12) / 3;
    }
}
