/*
 * Checks how media items are grouped into timeline headers at two levels, using day and 31-day
 * comparators on items built from one-row cursors. Each level gets its own list of groups with a
 * start position, a count and location data, and the assertions pin which locations count. In
 * particular, empty, null and other-app locations must be skipped. A second case shows that a
 * level of sort type 4 collects no item locations.
 */
package com.miui.gallery.provider.cache;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.miui.gallery.provider.TimelineHeadersGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kotlin.Pair;

/**
 * The timeline's headers from a media list: one level per comparator (finest first), each header with its first
 * position, its count and its first place name; a place name of an item that another app saved is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGroupingHelperTest {
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86_400_000L;

    /**
     * The cursor is moved onto its only row before fromMediaCursor reads it, and only these four
     * columns exist for it to read.
     */
    private static MediaCacheItem item(long id, long time, String location, String sourcePkg) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "alias_create_time", "location", "source_pkg"});
        cursor.addRow(new Object[]{id, time, location, sourcePkg});
        cursor.moveToFirst();
        return MediaCacheItem.fromMediaCursor(cursor);
    }

    @Test
    public void groupsByDayThenMonthWithTheFirstValidLocation() {
        long jan1 = 0L;
        // Day buckets are 0, 0, 0, 1 and 40, so the day groups are items 1 to 3, item 4 and item
        // 5. The 31-day buckets are 0, 0, 0, 0 and 1, since 40 / 31 = 1.
        List<MediaCacheItem> data = Arrays.asList(
                item(1, jan1, "", null),
                item(2, jan1 + 1000, "Paris", "com.other.app"),
                item(3, jan1 + 1000, "Lyon", null),
                item(4, jan1 + DAY, "Nice", null),
                item(5, jan1 + 40 * DAY, null, null));
        // Items fall in the same day when their sort times divided by DAY give the same integer.
        Comparator<MediaCacheItem> byDay = Comparator.comparingLong(m -> m.getAliasSortTime() / DAY);
        // These are fixed 31-day buckets, not calendar months.
        Comparator<MediaCacheItem> byMonth = Comparator.comparingLong(m -> m.getAliasSortTime() / (31 * DAY));
        // Each pair's first value is the level's sort type, and the levels are listed finest
        // first.
        List<Pair<Integer, Comparator<MediaCacheItem>>> levels = new ArrayList<>();
        levels.add(new Pair<>(1, byDay));
        levels.add(new Pair<>(2, byMonth));

        Pair<Integer, List<TimelineHeadersGroup>>[] groups = MediaGroupingHelper.generateGroups(data, levels, false);

        // The expected day groups are start 0 with count 3, then start 3 with count 1, then start
        // 4 with count 1.
        List<TimelineHeadersGroup> days = groups[0].getSecond();
        assertEquals(3, days.size());
        assertEquals(0, days.get(0).start);
        assertEquals(3, days.get(0).count);
        // Item 1's location is empty and item 2's Paris carries another app's package, so Lyon is
        // the first valid location.
        assertEquals("Lyon", days.get(0).validLocation);
        assertEquals(3, days.get(1).start);
        assertEquals("Nice", days.get(1).validLocation);
        List<TimelineHeadersGroup> months = groups[1].getSecond();
        assertEquals(2, months.size());
        assertEquals(4, months.get(0).count);
        // Item 2's Paris is left out of the month's list, and so are the empty and null locations,
        // leaving Lyon and Nice.
        assertEquals(Arrays.asList("Lyon", "Nice"), months.get(0).itemLocations);
        assertEquals(1, months.get(1).count);
    }

    /** A level of sort type 4 keeps no place names, whichever level the items join on. */
    @Test
    public void aSortTypeFourLevelKeepsNoLocation() {
        // Both items fall on day 0, so each level forms a single group.
        List<MediaCacheItem> data = Arrays.asList(item(1, 0L, "Lyon", null), item(2, 1000L, "Nice", null));
        Comparator<MediaCacheItem> byDay = Comparator.comparingLong(m -> m.getAliasSortTime() / DAY);
        List<Pair<Integer, Comparator<MediaCacheItem>>> levels = new ArrayList<>();
        levels.add(new Pair<>(1, byDay));
        // The second level groups exactly as the first does and differs from it only in its sort
        // type.
        levels.add(new Pair<>(4, byDay));

        Pair<Integer, List<TimelineHeadersGroup>>[] groups = MediaGroupingHelper.generateGroups(data, levels, false);

        assertEquals(Arrays.asList("Lyon", "Nice"), groups[0].getSecond().get(0).itemLocations);
        // With the same grouping, sort type 4 leaves the location list empty.
        assertEquals(0, groups[1].getSecond().get(0).itemLocations.size());
    }
}
