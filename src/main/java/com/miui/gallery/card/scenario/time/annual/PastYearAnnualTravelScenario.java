/*
 * A travel variant of the earlier-year card that keeps the parent's day-based year choice. It
 * loads travel media for that year's window and tag list, and draws its title from the travel
 * title array.
 */
package com.miui.gallery.card.scenario.time.annual;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

public class PastYearAnnualTravelScenario extends PastYearAnnualScenario {

    @Override
    public List<Long> loadMediaItem() {
        List<Long> mediaIdList;
        mediaIdList = getTravelMediaIdsByStartEndTimeAndTag(getStartTime(), getEndTime(), mTagIdList);
        return mediaIdList;
    }

    @Override
    public String generateTitle(Record record, List<MediaFeatureItem> mediaFeatureItems) {
        return getRandomArrayString(R.array.annual_travel_title);
    }

}
