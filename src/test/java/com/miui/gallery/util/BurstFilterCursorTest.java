package com.miui.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The search results' burst folding: the frames of one burst (same burst_group_id, not 0) count as one item at
 * the place of their first frame, every other row stays an item, and moving to an item lands on its first frame.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstFilterCursorTest {

    @Test
    public void burstFramesFoldIntoTheirFirstFrame() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "burst_group_id"});
        rows.addRow(new Object[]{"10", 0});
        rows.addRow(new Object[]{"11", 7});
        rows.addRow(new Object[]{"12", 0});
        rows.addRow(new Object[]{"13", 7});
        rows.addRow(new Object[]{"14", null});

        BurstFilterCursor cursor = new BurstFilterCursor(rows);

        assertEquals(4, cursor.getCount());
        assertEquals(Arrays.asList(1, 3), cursor.getBurstFirstPicCursorIndex(1));
        assertEquals(Arrays.asList(4), cursor.getBurstFirstPicCursorIndex(3));
        assertTrue(cursor.getBurstFirstPicCursorIndex(4).isEmpty());

        assertTrue(cursor.moveToPosition(2));
        assertEquals("12", cursor.getString(0));
        assertTrue(cursor.moveToPrevious());
        assertEquals("11", cursor.getString(0));
        assertTrue(cursor.moveToLast());
        assertEquals("14", cursor.getString(0));
        assertFalse(cursor.moveToNext());
        assertTrue(cursor.isAfterLast());
    }
}
