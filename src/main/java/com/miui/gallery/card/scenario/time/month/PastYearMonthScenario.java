/*
 * Picks a month one to three years back according to how far into the current month today is. It
 * then sets the card's start and end times to the bounds of that past month, and the card is
 * offered only on a few days of each month.
 */
package com.miui.gallery.card.scenario.time.month;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 每年月卡片
 */

public class PastYearMonthScenario extends MonthlyScenario {
    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        long currentTime = DateUtils.getCurrentTimeMillis();
        long firstDayTime = DateUtils.getFirstDayOfMonthTime(currentTime);
        // Whole days since the first of the month, so 0 on the first day itself.
        int introductionDays = (int) Math.ceil((currentTime - firstDayTime) / 86400000L);
        int year;
        //区分单双日
        if (((introductionDays - 7) & 1) != 0) {
            year = ((introductionDays - 6) >> 1);
        } else {
            year = ((introductionDays - 7) >> 1);
        }
        if (year <= 0 || year > 3) {
            return false;
        }
        // A non-positive date counts as failure.
        long time = DateUtils.getLastNYearDateTime(year, currentTime);
        if (time <= 0) {
            return false;
        }
        setStartTime(DateUtils.getFirstDayOfMonthTime(time));
        setEndTime(DateUtils.getLastDayEndOfMonthTime(time));
        return true;
    }
}
