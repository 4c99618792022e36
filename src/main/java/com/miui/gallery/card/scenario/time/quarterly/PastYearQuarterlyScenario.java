/*
 * Picks a quarter one to three years back according to how many days into the current quarter
 * today is. It sets the time range to that quarter's bounds, and any value that is out of range or
 * unresolvable fails the preparation.
 */
package com.miui.gallery.card.scenario.time.quarterly;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 每年季度，询问历史季度卡片
 */

public class PastYearQuarterlyScenario extends QuarterlyScenario {

    /**
     * Upper bound on how many years back the card may reach.
     */
    public int MAX_QUARTERLY_YEAR_COUNT = 3;

    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        long currentTime = DateUtils.getCurrentTimeMillis();
        long seasonStartTime = DateUtils.getSeasonStartTime(currentTime);
        // Whole days elapsed since the quarter began.
        int introductionDays = (int) Math.ceil((currentTime - seasonStartTime) / 86400000L);
        int year;
        //区分单双日
        if (((introductionDays - 14) & 1) != 0) {
            year = ((introductionDays - 13) >> 1);
        } else {
            year = ((introductionDays - 14) >> 1);
        }

        if (year <= 0 || year > MAX_QUARTERLY_YEAR_COUNT) {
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
