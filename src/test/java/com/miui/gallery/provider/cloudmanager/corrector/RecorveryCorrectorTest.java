/*
 * Builds a one-row MatrixCursor in RecorveryItem.PROJECTION's column order and checks that
 * fromCursor reads the album id and the localGroupId into separate fields.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rows to recover, as the corrector reads them from its query. */
@RunWith(RobolectricTestRunner.class)
public class RecorveryCorrectorTest {

    @Test
    public void aRowKeepsItsAlbumIdAndLocalGroupId() {
        try (MatrixCursor cursor = new MatrixCursor(RecorveryCorrector.RecorveryItem.PROJECTION)) {
            // The album id 7 and the localGroupId -1000 are different numbers, so reading one
            // column for both would fail an assert.
            cursor.addRow(new Object[]{5L, "/sdcard/DCIM/Camera/a.jpg", null, "a.jpg", 7L, -1000L});
            cursor.moveToFirst();

            RecorveryCorrector.RecorveryItem item = RecorveryCorrector.RecorveryItem.fromCursor(cursor);

            assertEquals(7L, item.albumId);
            assertEquals(-1000L, item.localGroupId);
        }
    }
}
