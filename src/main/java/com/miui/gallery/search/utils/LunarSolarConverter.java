package com.miui.gallery.search.utils;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

/**
 * Converts between dates of the Chinese lunar calendar and the Gregorian (solar) calendar, for
 * the festivals that the search's time words name. The lunar arithmetic is the platform's
 * ChineseCalendar; a lunar year is named by the solar year it begins in.
 */
public class LunarSolarConverter {
    /**
     * ChineseCalendar counts extended years from 2637 BCE.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static class Lunar {
        public int lunarYear;
        public int lunarMonth;
        public int lunarDay;
        public boolean isleap;

        public Lunar() {
        }

        public Lunar(int lunarYear, int lunarMonth, int lunarDay, boolean isleap) {
            this.lunarYear = lunarYear;
            this.lunarMonth = lunarMonth;
            this.lunarDay = lunarDay;
            this.isleap = isleap;
        }

        @Override
        public String toString() {
            return "Lunar " + lunarYear + "-" + lunarMonth + "-" + lunarDay + (isleap ? " (leap)" : "");
        }
    }

    public static class Solar {
        public int solarYear;
        public int solarMonth;
        public int solarDay;

        public Solar() {
        }

        public Solar(int solarYear, int solarMonth, int solarDay) {
            this.solarYear = solarYear;
            this.solarMonth = solarMonth;
            this.solarDay = solarDay;
        }

        public int getSolarYear() {
            return solarYear;
        }

        public int getSolarMonth() {
            return solarMonth;
        }

        public int getSolarDay() {
            return solarDay;
        }

        @Override
        public String toString() {
            return "Solar " + solarYear + "-" + solarMonth + "-" + solarDay;
        }
    }

    /**
     * A day past the end of a lunar month (the 30th of a 29-day month) runs on into the next
     * month.
     */
    public static Solar lunarToSolar(Lunar lunar) {
        ChineseCalendar chinese = new ChineseCalendar(UTC);
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunar.lunarYear + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, lunar.lunarMonth - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, lunar.isleap ? 1 : 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, lunar.lunarDay);
        GregorianCalendar gregorian = new GregorianCalendar(UTC);
        gregorian.setTimeInMillis(chinese.getTimeInMillis());
        return new Solar(gregorian.get(GregorianCalendar.YEAR),
                gregorian.get(GregorianCalendar.MONTH) + 1,
                gregorian.get(GregorianCalendar.DAY_OF_MONTH));
    }

    public static Lunar solarToLunar(Solar solar) {
        GregorianCalendar gregorian = new GregorianCalendar(UTC);
        gregorian.clear();
        gregorian.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
        ChineseCalendar chinese = new ChineseCalendar(UTC);
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        return new Lunar(chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
                chinese.get(ChineseCalendar.MONTH) + 1,
                chinese.get(ChineseCalendar.DAY_OF_MONTH),
                chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1);
    }
}
