/*
 * Builds a SectionedList from six contents and three sections, grouped by a Cluster whose group
 * start offsets are {0, 3, 5}. The last argument chooses whether the list shows the sections or
 * only the contents.
 */
package com.miui.gallery.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Each group's section comes just before the group's contents; flattened, only the contents remain. */
public class SectionedListTest {
    /**
     * Start offsets 0, 3, 5 give the groups a–c, d–e and f. The lambda ignores showTimeLine.
     */
    private final Cluster mCluster = showTimeLine -> new int[] {0, 3, 5};
    private final List<String> mContents = List.of("a", "b", "c", "d", "e", "f");
    private final List<String> mSections = List.of("S1", "S2", "S3");

    @Test
    public void sectionsPrecedeTheirGroups() {
        SectionedList<String, String, String> list = new SectionedList<>(mContents, mSections, mCluster, false);
        assertEquals(List.of("S1", "a", "b", "c", "S2", "d", "e", "S3", "f"), new ArrayList<>(list));
    }

    @Test
    public void flattenedListHoldsOnlyTheContents() {
        // With true, the sections are dropped and the six contents come back in their original
        // order.
        SectionedList<String, String, String> list = new SectionedList<>(mContents, mSections, mCluster, true);
        assertEquals(mContents, new ArrayList<>(list));
    }
}
