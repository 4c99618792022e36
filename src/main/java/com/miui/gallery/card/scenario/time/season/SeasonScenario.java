/*
 * Offers a card for the quarter that just ended, but only during the first week of a new quarter
 * and only when no earlier record or card already starts at that quarter's start. Media come from
 * the tag ID list within the chosen range. The title and description are derived from the record's
 * start time, mapped to a season index and looked up in string arrays.
 */
package com.miui.gallery.card.scenario.time.season;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.card.scenario.time.TimeScenario;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.List;

/**
 * 新季度提示卡片
 */

public class SeasonScenario extends TimeScenario {

    @Override
    public boolean onPrepare(List<Record> oldRecords, List<Card> validCards) {
        // Start times already used, checked later so the same quarter is not offered twice.
        List<Long> oldRecordStartTimes = getRecordStartTimesFromRecordAndCards(oldRecords, validCards, true);
        long currentTime = DateUtils.getCurrentTimeMillis();
        long seasonStartTime = DateUtils.getSeasonStartTime(currentTime);
        // One week in milliseconds. The check is strict on both ends, so the exact quarter start
        // instant does not qualify.
        final long OFFSET = 7 * 24 * 60 * 60 * 1000L;
        if (currentTime > seasonStartTime && currentTime < seasonStartTime + OFFSET) {
            // Stepping one day back from the quarter start lands inside the previous quarter,
            // whose bounds are then looked up.
            long lastSeasonTime = seasonStartTime - 24 * 60 * 60 * 1000;
            long lastDayOfLastSeasonTime = DateUtils.getSeasonStartTime(lastSeasonTime);
            long lastDayOfLastSeasonEndTime = DateUtils.getSeasonEndTime(lastSeasonTime);
            if (lastDayOfLastSeasonTime >= 0 && lastDayOfLastSeasonEndTime >= 0) {
                // Repeated runs in the same week produce the card only once.
                if (!oldRecordStartTimes.contains(lastDayOfLastSeasonTime)) {
                    setStartTime(lastDayOfLastSeasonTime);
                    setEndTime(lastDayOfLastSeasonEndTime);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<Long> loadMediaItem() {
        // If BaseMiscUtil.isValid rejects the tag list, the method returns null instead of
        // querying.
        if (!BaseMiscUtil.isValid(mTagIdList)) {
            return null;
        }
        return getMediaIdsByStartEndTimeTags(mTagIdList, getStartTime(), getEndTime());
    }

    @Override
    public String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        // 0 means no resource was chosen, so a season outside 0 to 3 falls through to an empty
        // title.
        int titleId = 0;
        // A non-positive start time yields an empty title.
        long time = getRecordStartTime(record);
        if (time > 0) {
            int season = DateUtils.getSeason(time);
            // 0: spring, 1: summer, 2: autumn, 3: winter
            switch (season) {
                case 0:
                    titleId = R.array.spring_season_title;
                    break;
                case 1:
                    titleId = R.array.summer_season_title;
                    break;
                case 2:
                    titleId = R.array.autumn_season_title;
                    break;
                case 3:
                    titleId = R.array.winter_season_title;
                    break;
            }
            if (titleId != 0) {
                return getRandomArrayString(titleId);
            }
        }
        return "";
    }

    @Override
    public String generateDescription(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        long time = getRecordStartTime(record);
        if (time > 0) {
            // Locale-formatted year text, placed directly before the season name.
            String year = DateUtils.getYearLocale(time);
            int season = DateUtils.getSeason(time);
            String[] seasonDescriptionArray = GalleryApp.sGetAndroidContext().getResources().getStringArray(R.array.season);
            // Guards the index: with four entries, season 3 is used and season 4 would fall back
            // to an empty string.
            if (seasonDescriptionArray.length > 0 && seasonDescriptionArray.length > season) {
                // The two strings are joined with no separator.
                return year + seasonDescriptionArray[season];
            }
        }
        return "";
    }
}
