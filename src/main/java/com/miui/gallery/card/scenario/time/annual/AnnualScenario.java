/*
 * Builds a yearly review card for the previous calendar year. onPrepare decides whether the card
 * is due and stores the year's start and end times. loadMediaItem then queries media inside that
 * window, and the title and description follow from the scenario type and record. Subclasses reuse
 * the window and replace the query or the prepare rule.
 */
package com.miui.gallery.card.scenario.time.annual;

import android.content.res.Resources;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.card.scenario.time.TimeScenario;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.List;

public class AnnualScenario extends TimeScenario {

    /**
     * Returns true when now is within seven days after the year's first instant, or when no new
     * scenario has been triggered. In that case it stores the window from last year's start to
     * this year's start, and returns false if that start is already among the record and card
     * start times.
     */
    @Override
    public boolean onPrepare(List<Record> suggestionRecords, List<Card> cards) {
        boolean isNewCardCreated = GalleryPreferences.Assistant.hasTriggeredNewScenario();
        List<Long> startTimesList = getRecordStartTimesFromRecordAndCards(suggestionRecords, cards, true);

        long currentTimeMillis = DateUtils.getCurrentTimeMillis();
        long startTime = DateUtils.getFirstDayOfYearTime(currentTimeMillis);

        // if the card was created in new year
        boolean isNewYearCard = isSpecialYear(getStartTime());

        // the card of the last year is shown during the first week after new year's day.
        if ((currentTimeMillis > startTime && currentTimeMillis < startTime + 604800000L)
                || !isNewCardCreated) {
            // set start time to the last year
            long endTime = startTime;
            // Stepping one day back from this year's start lands on the previous year's last day,
            // so this gives the previous year's first instant.
            startTime = DateUtils.getFirstDayOfYearTime(startTime - 86400000L);
            setStartTime(startTime);
            setEndTime(endTime);
            return !startTimesList.contains(getStartTime()) || isNewYearCard;
        }
        return false;
    }

    @Override
    public List<Long> loadMediaItem() {
        List<Long> mediaIdList = null;
        // Type 3 queries by window plus age bounds 1 and 12. Other types need a non-empty tag
        // list, and null is returned without one.
        if (getScenarioType() == 3) {
            mediaIdList = getMediaIdsByStartEndTimeAndAge(getStartTime(), getEndTime(), 1, 12);
        } else if (BaseMiscUtil.isValid(mTagIdList)) {
            mediaIdList = getMediaIdsByStartEndTimeTags(mTagIdList, getStartTime(), getEndTime());
        }
        return mediaIdList;
    }

    @Override
    public String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        Resources resources = GalleryApp.sGetAndroidContext().getResources();
        String title = "";
        // Listed types map to a fixed string or a random array entry; any other type gets the year
        // title.
        switch (getScenarioType()) {
            case 2:
                title = getRandomArrayString(R.array.annual_foods_title);
                break;

            case 3:
                title = resources.getString(R.string.annual_babies_title);
                break;

            case 4:
                title = resources.getString(R.string.annual_group_people_title);
                break;

            case 5:
                title = getRandomArrayString(R.array.important_people_title);
                break;

            case 1:
                title = resources.getString(R.string.annual_pets_title);
                break;

            case 9:
                title = resources.getString(R.string.annula_sports_title);
                break;

            default:
                long startTime = getStartTime();
                // isSpecialYear returns false for every input, so this resolves to
                // annual_year_title.
                if (isSpecialYear(startTime)) {
                    title = String.format(resources.getString(R.string.annual_speci_year_title), Integer.valueOf(2022));
                } else {
                    title = resources.getString(R.string.annual_year_title);
                }
                break;
        }
        return title;
    }

    @Override
    public String generateDescription(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        String yearLocale = "";
        // A non-positive record start time leaves the description empty.
        long recordStartTime = getRecordStartTime(record);
        if (recordStartTime > 0) {
            yearLocale = DateUtils.getYearLocale(recordStartTime);
        }
        return yearLocale;
    }

    public final boolean isSpecialYear(long startTime) {
        return false;
    }

}
