/*
 * A yearly travel card that keeps the parent's previous-year window and description. It loads
 * travel media for that window and tag list, and picks its title at random from the travel title
 * array.
 */
package com.miui.gallery.card.scenario.time.annual;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.card.scenario.Record;

import java.util.List;

public class AnnualTravelsScenario extends AnnualScenario {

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
