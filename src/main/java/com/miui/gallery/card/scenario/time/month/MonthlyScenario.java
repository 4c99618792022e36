/*
 * Offers last month's media as a card during the first seven days of a new month. onPrepare
 * collects the range starts already offered by this scenario's records and valid cards, and sets
 * the range only when last month's start is not among them, so each month is offered at most once.
 */
package com.miui.gallery.card.scenario.time.month;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.card.scenario.time.TimeScenario;

import java.util.List;

/**
 * The month's selection: during the first week of a month, last month's media (once a month).
 */
public class MonthlyScenario extends TimeScenario {
    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        List<Long> oldRecordStartTimes = getRecordStartTimesFromRecordAndCards(oldRecords, validCards, true);
        long currentTime = DateUtils.getCurrentTimeMillis();
        long monthStartTime = DateUtils.getFirstDayOfMonthTime(currentTime);
        if (currentTime > monthStartTime && currentTime < monthStartTime + 7 * 24 * 60 * 60 * 1000L) {
            // A day before this month's start lies in last month, so last month's first day and
            // end are both read from this instant.
            long lastMonthTime = monthStartTime - 24 * 60 * 60 * 1000L;
            long startTime = DateUtils.getFirstDayOfMonthTime(lastMonthTime);
            if (!oldRecordStartTimes.contains(startTime)) {
                setStartTime(startTime);
                setEndTime(DateUtils.getLastDayEndOfMonthTime(lastMonthTime));
                return true;
            }
        }
        return false;
    }
}
