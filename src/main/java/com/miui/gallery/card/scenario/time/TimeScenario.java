package com.miui.gallery.card.scenario.time;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.card.scenario.Scenario;

import java.util.ArrayList;
import java.util.List;

/**
 * A scenario about a span of time (a month, a season, a year): onPrepare sets the range, the media
 * are those taken in it. The default title is the range's month and year.
 */
public abstract class TimeScenario extends Scenario {
    private long mStartTime;
    private long mEndTime;

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /** The start of the range that the record holds; 0 without a record. */
    public long getRecordStartTime(Record record) {
        return record == null ? 0 : record.getStartTime();
    }

    /**
     * The range starts that this scenario has offered: its records' and, withCards, those of the
     * cards that it made.
     */
    public List<Long> getRecordStartTimesFromRecordAndCards(List<Record> records, List<Card> cards, boolean withCards) {
        List<Long> startTimes = new ArrayList<>();
        if (records != null) {
            for (Record record : records) {
                if (record.getScenarioId() == getScenarioId()) {
                    startTimes.add(record.getStartTime());
                }
            }
        }
        if (withCards && cards != null) {
            for (Card card : cards) {
                if (card.getScenarioId() == getScenarioId()) {
                    startTimes.add(card.getRecordStartTime());
                }
            }
        }
        return startTimes;
    }

    @Override
    public List<Long> loadMediaItem() {
        return getMediaIdsByStartEndTime(getStartTime(), getEndTime());
    }

    @Override
    public String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        long time = getRecordStartTime(record);
        return time > 0 ? android.text.format.DateUtils.formatDateTime(GalleryApp.sGetAndroidContext(), time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY
                        | android.text.format.DateUtils.FORMAT_SHOW_YEAR) : "";
    }

    @Override
    public String generateDescription(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        long time = getRecordStartTime(record);
        return time > 0 ? DateUtils.getYearLocale(time) : "";
    }
}
