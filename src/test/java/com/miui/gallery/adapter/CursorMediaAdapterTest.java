/*
 * Drives a minimal cursor-backed grid through two cursors built from MatrixCursor rows of _id and
 * mimeType. The first swap returns no previous cursor and exposes three items whose ids follow the
 * cursor's row order, not sorted order. The second swap hands back the first cursor object and
 * shrinks the list to one item.
 */
package com.miui.gallery.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.miui.gallery.widget.recyclerview.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cursor media list (the grids fed by a provider query): its rows are its items, each keyed by
 * its _id, and a new cursor replaces the old one, which goes back to the caller to close.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorMediaAdapterTest {

    /**
     * Each id becomes one row with a fixed image/jpeg type; column 0 is _id and column 1 is the
     * type that Grid.getMimeType reads.
     */
    private static MatrixCursor rows(long... ids) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "mimeType"});
        for (long id : ids) {
            cursor.addRow(new Object[]{id, "image/jpeg"});
        }
        return cursor;
    }

    @Test
    public void theRowsOfTheCursorAreTheItemsKeyedByTheirId() {
        CursorMediaAdapter adapter = new Grid();
        // With no cursor attached yet, the adapter reports zero items.
        assertEquals(0, adapter.getItemCount());

        MatrixCursor first = rows(7, 3, 9);
        assertNull(adapter.swapCursor(first));
        assertEquals(3, adapter.getItemCount());
        // Position 1 of rows(7, 3, 9) holds id 3, so the id comes from the row at that position,
        // not from the position itself.
        assertEquals(3L, adapter.getItemId(1));
        // getItem(2) yields a cursor on the third row, whose column 0 is 9.
        assertEquals(9L, adapter.getItem(2).getLong(0));

        MatrixCursor second = rows(4);
        Cursor old = adapter.swapCursor(second);
        // assertSame requires the very object passed in first, not an equal cursor.
        assertSame(first, old);
        assertEquals(1, adapter.getItemCount());
        assertEquals(4L, adapter.getItemId(0));
    }

    /** The smallest grid over a cursor: the per-position facts that the grid reads. */
    private static class Grid extends CursorMediaAdapter {
        Grid() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public long getItemKey(int position) {
            // Keys reuse the row's _id, so on the first cursor getItemKey(1) would be 3.
            return getItemId(position);
        }

        @Override
        public String getSha1(int position) {
            return null;
        }

        @Override
        public String getMimeType(int position) {
            // Reads column 1 of the row, which rows() always fills with image/jpeg.
            return getItem(position).getString(1);
        }

        @Override
        public String getOptimalThumbFilePath(int position) {
            return null;
        }

        @Override
        public String getMicroThumbFilePath(int position) {
            return null;
        }

        @Override
        public long getCreateTime(int position) {
            return 0;
        }

        @Override
        public String getLocation(int position) {
            return null;
        }

        @Override
        public Uri getDownloadUri(int position) {
            return null;
        }

        @Override
        public void doBindViewHolder(BaseViewHolder holder, int position) {
        }

        @Override
        public BaseViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // A bare View is enough because doBindViewHolder binds nothing.
            return new BaseViewHolder(new android.view.View(parent.getContext()));
        }
    }
}
