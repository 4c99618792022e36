/*
 * Narrows the quarterly card to important people. After the parent's checks pass, it ranks the top
 * three people over the last 180 days up to now and loads their media within the parent's range.
 * onPrepare must come first so the IDs are set.
 */
package com.miui.gallery.card.scenario.time.quarterly;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

/**
 * 每季度重要人物卡片
 */

public class QuarterlyImportantPeopleScenario extends QuarterlyScenario {

    /**
     * Holds null until onPrepare runs the people query.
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
        // A single person or none yields no card.
        return mImportantPeopleIds != null && mImportantPeopleIds.size() >= 2;
    }

    @Override
    public List<Long> loadMediaItem() {
        return getMediaIdsByTimeGroupPeopleIds(2, 10, getStartTime(), getEndTime(), mImportantPeopleIds);
    }
}
