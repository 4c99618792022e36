/*
 * Narrows the monthly card to important people. Once the parent's checks pass, it asks for the top
 * three people of the last 180 days before now and then loads those people's media within the
 * parent's start and end times. onPrepare must run before loadMediaItem, because that method reads
 * the stored IDs.
 */
package com.miui.gallery.card.scenario.time.month;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 月精选的基础上,每月的重要人物卡
 */

public class MonthlyImportantPeopleScenario extends MonthlyScenario {

    /**
     * Set by onPrepare from the people query; it stays null until then.
     */
    public List<Long> mImportantPeopleIds;


    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        if (!super.onPrepare(oldRecords, validCards)) {
            return false;
        }
        long endTime = DateUtils.getCurrentTimeMillis();
        // 180 days
        long startTime = endTime - 15552000000L;
        mImportantPeopleIds = getTopNumPeopleIdsByTime(DateUtils.getDateTime(startTime), DateUtils.getDateTime(endTime), 3);
        // A result with fewer than two people produces no card.
        return mImportantPeopleIds != null && mImportantPeopleIds.size() >= 2;
    }

    @Override
    public List<Long> loadMediaItem() {
        // The time range used here is the one the parent set in onPrepare.
        return getMediaIdsByTimeGroupPeopleIds(2, 10, getStartTime(), getEndTime(), mImportantPeopleIds);
    }

}
