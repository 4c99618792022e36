/*
 * Adds an important-people filter to the past-year quarter card. The parent chooses a quarter some
 * years back. This class ranks people over the 180 days ending at that quarter's start and then
 * loads their media from within that quarter.
 */
package com.miui.gallery.card.scenario.time.quarterly;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 每年季度重要人物卡片
 */

public class PastYearQuarterlyImportantPeopleScenario extends PastYearQuarterlyScenario {

    public List<Long> mImportantPeopleIds;

    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        if(!super.onPrepare(oldRecords, validCards)){
            return false;
        }
        // The window is anchored to the past quarter's start, not to the current time.
        long endTime = getStartTime();
        // 180 days
        long startTime = endTime - 15552000000L;
        mImportantPeopleIds = getTopNumPeopleIdsByTime(DateUtils.getDateTime(startTime), DateUtils.getDateTime(endTime), 3);
        // Fewer than two people means no card.
        return mImportantPeopleIds != null && mImportantPeopleIds.size() >= 2;
    }

    @Override
    public List<Long> loadMediaItem() {
        // The range is the quarter chosen by the parent.
        return getMediaIdsByTimeGroupPeopleIds(2, 10, getStartTime(), getEndTime(), mImportantPeopleIds);
    }
}
