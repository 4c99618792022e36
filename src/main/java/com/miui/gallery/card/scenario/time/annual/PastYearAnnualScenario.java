/*
 * A yearly card for an earlier year. During a short run of days after new year's day, the day
 * count picks how many years back to go, and that whole year is stored as the window.
 */
package com.miui.gallery.card.scenario.time.annual;

import com.miui.gallery.card.Card;
import com.miui.gallery.card.scenario.DateUtils;
import com.miui.gallery.card.scenario.Record;
import com.miui.gallery.preference.GalleryPreferences;

import java.util.List;

public class PastYearAnnualScenario extends AnnualScenario {

    /**
     * The integer division truncates before Math.ceil, so eight whole days give 8 - 6 = 2, meaning
     * two years back. Without a triggered new scenario the offset is fixed at 2. A non-positive
     * result from getLastNYearDateTime returns false.
     */
    @Override
    public boolean onPrepare(List<Record> suggestionRecords, List<Card> cards) {
        boolean isNewCardCreated = GalleryPreferences.Assistant.hasTriggeredNewScenario();
        long currentTimeMillis = DateUtils.getCurrentTimeMillis();
        long startTime = DateUtils.getFirstDayOfYearTime(currentTimeMillis);

        // whole days since new year's day minus six; values 2 to 5 pick how many years back to show.
        int pastDays = (int) Math.ceil((currentTimeMillis - startTime) / 86400000L) - 6;
        if ((pastDays > 1 && pastDays <= 5) || !isNewCardCreated) {
            if (!isNewCardCreated) pastDays = 2;
            long lastNYearDateTime = DateUtils.getLastNYearDateTime(pastDays, currentTimeMillis);
            if (lastNYearDateTime <= 0) return false;
            setStartTime(DateUtils.getFirstDayOfYearTime(lastNYearDateTime));
            setEndTime(DateUtils.getEndDayOfYearTime(lastNYearDateTime));
            return true;
        }
        return false;
    }
}
