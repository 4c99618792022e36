package com.miui.gallery.card.scenario;


import com.miui.gallery.util.StaticContext;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers of the memory cards ("that day in history" and the time scenarios), in the device's
 * time zone.
 */
public class DateUtils {

    /** The clock that the cards measure against; a test may set another. */
    @androidx.annotation.VisibleForTesting
    static java.util.function.LongSupplier sClock = System::currentTimeMillis;

    /** The current time that the cards measure against. */
    public static long getCurrentTimeMillis() {
        return sClock.getAsLong();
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
        return new java.text.SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(), "y"), Locale.getDefault()).format(time);
    }

    /** The season of the time: 0 spring (March to May), 1 summer, 2 autumn, 3 winter (December to February). */
    public static int getSeason(long time) {
        return ((getMonth(time) + 10) % 12) / 3;
    }

    private static Calendar dayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** 00:00 of 1 January of the time's year. */
    public static long getFirstDayOfYearTime(long time) {
        Calendar calendar = dayStart(calendarOf(time));
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the time's year (31 December, 23:59:59.999). */
    public static long getEndDayOfYearTime(long time) {
        Calendar calendar = dayStart(calendarOf(getFirstDayOfYearTime(time)));
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** 00:00 of the first day of the time's month. */
    public static long getFirstDayOfMonthTime(long time) {
        Calendar calendar = dayStart(calendarOf(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the time's month. */
    public static long getLastDayEndOfMonthTime(long time) {
        Calendar calendar = calendarOf(getFirstDayOfMonthTime(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** The same day n years before the time (29 February falls back to the 28th); -1 for a negative n. */
    public static long getLastNYearDateTime(int n, long time) {
        if (n < 0) {
            return -1;
        }
        Calendar calendar = calendarOf(time);
        calendar.add(Calendar.YEAR, -n);
        return calendar.getTimeInMillis();
    }

    /** 00:00 of the first day of the time's season (see {@link #getSeason}: March, June, September, December). */
    public static long getSeasonStartTime(long time) {
        Calendar calendar = dayStart(calendarOf(time));
        int month = calendar.get(Calendar.MONTH);
        int firstMonth = getSeason(time) * 3 + 2;
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (month < 2) {
            // January and February belong to the winter that began in the previous December.
            calendar.add(Calendar.YEAR, -1);
        }
        calendar.set(Calendar.MONTH, firstMonth);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the time's season. */
    public static long getSeasonEndTime(long time) {
        Calendar calendar = calendarOf(getSeasonStartTime(time));
        calendar.add(Calendar.MONTH, 3);
        return calendar.getTimeInMillis() - 1;
    }
}
