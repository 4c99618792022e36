/*
 * Checks CloudUtils.move on scanned photos against a Trip album, built from a photo scanned into a
 * cloud owner folder. The first case covers an item whose sha1 the album already holds, an item
 * whose file was deleted, an unknown id and an unknown album. All of these must leave the original
 * photo and its row untouched. The second case marks the photo as synced and as a favourite, moves
 * it, and expects a new row in Trip that is still a favourite and can be unfavourited.
 */
package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.MediaAndAlbumOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The cloud manager's add-to-album tasks on scanned photos, as CloudUtils.move runs them (for the album page's
 * copy/move, CopyMoveDialogFragmentTest, and the voice assistant's move action): what may not go stays, and a
 * synced favourite's new row stays a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToAlbumTest {
    private Context mContext;
    private File mPhoto;
    /**
     * A photo scanned under the owner's Trip folder; its row's localGroupId serves as the target
     * album id.
     */
    private File mTrip;
    private long mPhotoId;
    private long mTripId;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        mPhoto = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        mTrip = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");
        mPhotoId = Long.parseLong(DataLayerTestSupport.cloudValue(mPhoto, "_id"));
        // The album id is read from the trip photo's row rather than assumed.
        mTripId = Long.parseLong(DataLayerTestSupport.cloudValue(mTrip, "localGroupId"));
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** localGroupId, localFile and media_store_file_id of a cloud row; null when it is gone. */
    private String[] row(long id) {
        // Values are read as strings, so a missing row gives null rather than an exception.
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localGroupId, localFile, media_store_file_id FROM cloud WHERE _id = ?", new Object[]{id})) {
            return cursor.moveToFirst()
                    ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null;
        }
    }

    private boolean isFavorite(long id) {
        // The favourite flag is read through the provider's alias_is_favorite column, and the row
        // must exist.
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Media.URI,
                new String[]{"alias_is_favorite"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getInt(0) == 1;
        }
    }

    @Test
    public void whatTheAlbumHoldsAlreadyOrWhatIsGoneStaysWhereItIs() throws Exception {
        // A copy with the same name and date lands in Trip, which provides the sha1 given to
        // mPhoto below.
        File same = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "IMG_1.jpg", "2020:01:02 03:04:05");
        File otherSha1 = new File(mPhoto.getParentFile(), "IMG_2.jpg");
        // IMG_2 is scanned and its file is then deleted, so its row points at a missing file.
        long goneId = DataLayerTestSupport.scanPhotoId("DCIM/Camera", otherSha1.getName(), "2021:01:01 01:01:01");
        assertTrue(otherSha1.delete());
        // After this update, mPhoto's sha1 equals the copy's, so the album already holds it.
        GalleryDBHelper.getInstance().getWritableDatabase().execSQL("UPDATE cloud SET sha1 = ? WHERE _id = ?",
                new Object[]{DataLayerTestSupport.cloudValue(same, "sha1"), mPhotoId});

        long[] results = CloudUtils.move(mContext, mTripId, true, new long[]{mPhotoId, goneId, 987654L});

        // Each id maps to its own code in input order: -103 for the item Trip already holds, -128
        // for the deleted file, and -100 for id 987654, which has no row.
        assertArrayEquals(new long[]{-103L, -128L, -100L}, results);
        // With 424242 as the album id, the whole call returns null instead of a per-id array.
        assertEquals(null, CloudUtils.move(mContext, 424242L, true, new long[]{mPhotoId}));
        assertTrue(mPhoto.isFile());
        // The photo's file stays where it was and its row still points to it.
        assertEquals(mPhoto.getPath(), row(mPhotoId)[1]);
    }

    @Test
    public void aMovedSyncedPhotoGetsANewRowThatKeepsItsFavorite() throws Exception {
        // These values make the row look synced: it has a server id and status custom with
        // localFlag 0.
        ContentValues synced = new ContentValues();
        synced.put("serverId", "12345");
        synced.put("serverStatus", "custom");
        synced.put("localFlag", 0);
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, synced, "_id = ?",
                new Object[]{mPhotoId});
        CloudUtils.addToFavoritesById(mContext, mPhotoId);
        assertTrue(isFavorite(mPhotoId));

        // The result reports the source id, not the new row's id.
        assertArrayEquals(new long[]{mPhotoId}, CloudUtils.move(mContext, mTripId, true, new long[]{mPhotoId}));

        // The moved file keeps its name inside the Trip folder, which is how its new row is found.
        File moved = new File(mTrip.getParentFile(), "IMG_1.jpg");
        long newId = Long.parseLong(DataLayerTestSupport.cloudValue(moved, "_id"));
        // Moving a synced photo creates a different row and removes the old one.
        assertNotEquals(mPhotoId, newId);
        assertEquals(null, row(mPhotoId));
        assertEquals(String.valueOf(mTripId), row(newId)[0]);
        assertTrue(isFavorite(newId));

        // Unfavouriting works through the new id, so the favourite state is attached to the new
        // row.
        MediaAndAlbumOperations.removeFromFavoritesById(newId);
        assertFalse(isFavorite(newId));
    }
}
