package com.miui.gallery.search.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The festival dates that the daily source and the time words search by.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarSolarConverterTest {

    private static void assertSolar(int year, int month, int day, LunarSolarConverter.Solar solar) {
        assertEquals(year, solar.getSolarYear());
        assertEquals(month, solar.getSolarMonth());
        assertEquals(day, solar.getSolarDay());
    }

    @Test
    public void lunarFestivalsFallOnTheirSolarDates() {
        // Spring festival, lantern festival and mid-autumn of known years.
        assertSolar(2024, 2, 10, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2024, 1, 1, false)));
        assertSolar(2024, 2, 24, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2024, 1, 15, false)));
        assertSolar(2023, 9, 29, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2023, 8, 15, false)));
        // New year's eve on the 30th of the 12th month of lunar 2023.
        assertSolar(2024, 2, 9, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2023, 12, 30, false)));
    }

    @Test
    public void solarToLunarIsTheInverse() {
        LunarSolarConverter.Lunar lunar = LunarSolarConverter.solarToLunar(new LunarSolarConverter.Solar(2023, 6, 22));
        assertEquals(2023, lunar.lunarYear);
        assertEquals(5, lunar.lunarMonth);
        assertEquals(5, lunar.lunarDay);
    }

    @Test
    public void theThirtiethOfAShortTwelfthMonthRunsIntoTheNewYear() {
        // The 12th month of lunar 2024 has 29 days: its "30th" is the first day of lunar 2025, which
        // is how TimeReg tells that a year has no new year's eve on the 30th.
        LunarSolarConverter.Solar solar = LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2024, 12, 30, false));
        assertSolar(2025, 1, 29, solar);
        LunarSolarConverter.Lunar back = LunarSolarConverter.solarToLunar(solar);
        assertEquals(1, back.lunarMonth);
        assertEquals(1, back.lunarDay);
    }

    @Test
    public void aLeapMonthIsDistinctFromItsMonth() {
        // Lunar 2023 has a leap 2nd month: its first day is 2023-03-22, a month after the 2nd month's.
        assertSolar(2023, 2, 20, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2023, 2, 1, false)));
        assertSolar(2023, 3, 22, LunarSolarConverter.lunarToSolar(new LunarSolarConverter.Lunar(2023, 2, 1, true)));
    }
}
