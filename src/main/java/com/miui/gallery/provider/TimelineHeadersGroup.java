package com.miui.gallery.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * One header of a timeline level (a day, a month ...): the position of its first media in the list, how many
 * media it holds, the first place name among them and the place names of all of them. Written from
 * provider.cache.MediaGroupingHelper, which makes them.
 */
public class TimelineHeadersGroup {
    public int start;
    public int count;
    public String validLocation;
    public final List<String> itemLocations = new ArrayList<>();

    @Override
    public String toString() {
        return "TimelineHeadersGroup{start=" + start + ", count=" + count + ", validLocation=" + validLocation + "}";
    }
}
