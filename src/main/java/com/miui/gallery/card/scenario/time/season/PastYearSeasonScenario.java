/*
 * Picks a quarter one to five years back, one year per day, according to how far into the current
 * quarter today is. It then sets the time range to that quarter's bounds.
 */
package com.miui.gallery.card.scenario.time.season;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 每年季度，询问历史季度卡片
 */

public class PastYearSeasonScenario extends SeasonScenario {

    /**
     * Caps the years back; it is public and non-final, so an instance can change it.
     */
    public int MAX_SEARCH_YEAR_COUNT = 5;

    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        long currentTime = DateUtils.getCurrentTimeMillis();
        long seasonStartTime = DateUtils.getSeasonStartTime(currentTime);
        // Whole days elapsed minus seven: 8 days gives year 1 and 12 days gives year 5. Anything
        // below 8 or above 12 is rejected next.
        int year = (int)Math.ceil((currentTime - seasonStartTime) / 86400000L) - 7;
        if (year <= 0 || year > MAX_SEARCH_YEAR_COUNT) {
            return false;
        }
        long time = DateUtils.getLastNYearDateTime(year, currentTime);
        if (time <= 0) {
            return false;
        }
        long quarterStart = DateUtils.getSeasonStartTime(time);
        long quarterEnd = DateUtils.getSeasonEndTime(time);
        // A negative bound means the quarter could not be resolved.
        if (quarterStart < 0 || quarterEnd < 0) {
            return false;
        }
        setStartTime(quarterStart);
        setEndTime(quarterEnd);
        return true;
    }

}
