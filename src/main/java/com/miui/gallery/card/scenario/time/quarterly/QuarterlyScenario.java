/*
 * Offers the previous season's media during the first seven days of a new season. onPrepare skips
 * a season whose start already appears among this scenario's records or valid cards, so each
 * season is offered at most once. The title joins the season's year with its name from the season
 * string array, and falls back to TimeScenario's month-and-year title.
 */
package com.miui.gallery.card.scenario.time.quarterly;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.card.scenario.time.TimeScenario;

import java.util.List;

/**
 * The quarter's selection: during the first week of a season (see {@link DateUtils#getSeason}),
 * all the media of the season before (once a season), named by the season and its year.
 */
public class QuarterlyScenario extends TimeScenario {
    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        List<Long> oldRecordStartTimes = getRecordStartTimesFromRecordAndCards(oldRecords, validCards, true);
        long currentTime = DateUtils.getCurrentTimeMillis();
        long seasonStartTime = DateUtils.getSeasonStartTime(currentTime);
        if (currentTime > seasonStartTime && currentTime < seasonStartTime + 7 * 24 * 60 * 60 * 1000L) {
            // Stepping back one day from this season's start lands in the season before, so both
            // bounds of the range come from that instant.
            long lastSeasonTime = seasonStartTime - 24 * 60 * 60 * 1000L;
            long startTime = DateUtils.getSeasonStartTime(lastSeasonTime);
            if (!oldRecordStartTimes.contains(startTime)) {
                setStartTime(startTime);
                setEndTime(DateUtils.getSeasonEndTime(lastSeasonTime));
                return true;
            }
        }
        return false;
    }

    @Override
    public String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        long time = getRecordStartTime(record);
        if (time > 0) {
            String[] seasons = GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.season);
            int season = DateUtils.getSeason(time);
            // getSeason's result indexes the season array; an index past its end falls back to the
            // default title instead of throwing.
            if (season < seasons.length) {
                return DateUtils.getYearLocale(time) + seasons[season];
            }
        }
        return super.generateTitle(record, mediaFeatureItems);
    }
}
