/*
 * Tests CopyMoveDialogFragment.copyOrMove on scanned photos, with MediaStoreTestProvider
 * registered under MediaStore's authority. The scans create album rows keyed by localPath and
 * cloud rows keyed by localFile, and the three query helpers read those rows back by path or by
 * id. A copy must add a new row in the target album and leave the original row and file. A move
 * must keep the row id, number the file name on a clash and drop ids it cannot find. An album id
 * without a folder must yield an empty result.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Adding scanned photos to an album from the album page (the cloud manager's add-to-album tasks): copied into the
 * album's folder as new rows, or moved with their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyMoveDialogFragmentTest {
    /**
     * The application context, set in setUp. Every query helper goes through its content resolver.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mContext = RuntimeEnvironment.getApplication();
        // Registers the test provider under MediaStore's authority, so that copyOrMove finds a
        // MediaStore provider to write file rows to.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Returns the _id of the album row whose localPath equals the given relative folder. The
     * assertion fails the test when the scan made no such album.
     */
    private long albumId(String localPath) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Album.URI, new String[]{"_id"},
                "localPath = ?", new String[]{localPath}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** localGroupId and localFile of a cloud row. */
    private String[] row(long id) {
        // Returns the two columns as strings, so tests compare the album id through String.valueOf
        // and the file through File.getPath.
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                new String[]{"localGroupId", "localFile"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return new String[]{cursor.getString(0), cursor.getString(1)};
        }
    }

    /**
     * Matches localFile exactly against file.getPath(), so a copied or moved item's row is found
     * by the path it should now have.
     */
    private long mediaId(File file) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                "localFile = ?", new String[]{file.getPath()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void aCopiedPhotoBecomesANewRowOfTheAlbumAndTheOriginalStays() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // The second scan creates the Trip album that receives the photo, next to the photo's own
        // Camera album.
        File trip = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");
        long cameraId = albumId("DCIM/Camera");
        long tripId = albumId("MIUI/Gallery/cloud/owner/Trip");
        long photoId = mediaId(photo);

        // false selects a copy. The result holds the id that was passed in, not the copy's new id.
        long[] added = CopyMoveDialogFragment.copyOrMove(mContext, tripId, new long[]{photoId}, false);

        assertArrayEquals(new long[]{photoId}, added);
        // The copy keeps its name because the Trip folder holds only trip.jpg.
        File copy = new File(trip.getParentFile(), "IMG_1.jpg");
        long copyId = mediaId(copy);
        // A different id shows the copy is a new row. The two row checks then show the copy sits
        // in Trip at its new path while the original stays in Camera at its old path.
        assertNotEquals(photoId, copyId);
        assertArrayEquals(new String[]{String.valueOf(tripId), copy.getPath()}, row(copyId));
        assertArrayEquals(new String[]{String.valueOf(cameraId), photo.getPath()}, row(photoId));
        assertTrue(photo.isFile());
    }

    @Test
    public void aMovedPhotoKeepsItsRowAndATakenNameGetsANumber() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // The Trip folder already holds a file named IMG_1.jpg, so the moved file cannot keep its
        // name.
        File taken = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "IMG_1.jpg", "2022:05:05 10:00:00");
        long tripId = albumId("MIUI/Gallery/cloud/owner/Trip");
        long photoId = mediaId(photo);

        // true selects a move. It is called with the real photo id and 987654L.
        long[] added = CopyMoveDialogFragment.copyOrMove(mContext, tripId, new long[]{photoId, 987654L}, true);

        // The unknown id is left out of the result.
        assertArrayEquals(new long[]{photoId}, added);
        // Because IMG_1.jpg is already taken in Trip, the moved file is expected as IMG_1_1.jpg.
        // The row keeps photoId but now points to Trip and the new path.
        File moved = new File(taken.getParentFile(), "IMG_1_1.jpg");
        assertArrayEquals(new String[]{String.valueOf(tripId), moved.getPath()}, row(photoId));
        // The moved file has its MediaStore row, by which the cloud manager finds it later.
        assertTrue(Long.parseLong(DataLayerTestSupport.cloudValue(moved, "media_store_file_id")) > 0);
        assertTrue(moved.isFile());
        // After the move the source file is gone, and the file that held the name stays in place.
        assertFalse(photo.exists());
        assertTrue(taken.isFile());
    }

    @Test
    public void anAlbumWithoutAFolderTakesNothing() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");

        // 424242L is not an id taken from albumId(). copyOrMove returns an empty array, and the
        // photo stays on disk.
        assertEquals(0, CopyMoveDialogFragment.copyOrMove(mContext, 424242L, new long[]{mediaId(photo)}, false).length);
        assertTrue(photo.isFile());
    }
}
