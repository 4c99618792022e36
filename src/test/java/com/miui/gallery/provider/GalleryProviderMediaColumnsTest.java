package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The media URIs give the computed columns that their callers select and filter by: whether the media's album
 * is hidden or the rubbish album, whether it is a favorite, its create time and its burst group.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryProviderMediaColumnsTest {
    private static final String[] PROJECTION = {"title", "localGroupId", "alias_hidden", "alias_rubbish",
            "alias_is_favorite", "alias_create_time", "burst_group_id"};

    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** title -> the row of {@link #PROJECTION}, as another app reads the owner-album media. */
    private Map<String, long[]> rows() {
        Map<String, long[]> rows = new HashMap<>();
        try (Cursor cursor = mResolver.query(GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA, PROJECTION, null, null,
                "alias_create_time DESC")) {
            while (cursor.moveToNext()) {
                long[] row = new long[PROJECTION.length - 1];
                for (int i = 1; i < PROJECTION.length; i++) {
                    row[i - 1] = cursor.getLong(i);
                }
                rows.put(cursor.getString(0), row);
            }
        }
        return rows;
    }

    @Test
    public void mediaRowsCarryTheirAlbumFavoriteAndBurstColumns() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_080000_BURST1.jpg", "2024:06:11 08:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_080000_BURST2_COVER.jpg", "2024:06:11 08:00:01");
        DataLayerTestSupport.scanPhoto("Pictures/Private", "IMG_20240612_070000.jpg", "2024:06:12 07:00:00");

        Map<String, long[]> rows = rows();
        assertEquals(4, rows.size());
        long[] plain = rows.get("IMG_20240610_090000");
        long[] private0 = rows.get("IMG_20240612_070000");
        // nothing hidden, nothing in the rubbish album, no favorite yet; a photo that is no burst has no group
        for (long[] row : rows.values()) {
            assertEquals(0, row[1]);
            assertEquals(0, row[2]);
            assertEquals(0, row[3]);
        }
        assertEquals(0, plain[5]);
        // the two frames of one burst share a group
        long burst = rows.get("IMG_20240611_080000_BURST1")[5];
        assertTrue(burst > 0);
        assertEquals(burst, rows.get("IMG_20240611_080000_BURST2_COVER")[5]);
        // the create time is the EXIF date
        assertTrue(private0[4] > plain[4]);

        // the user hides the second folder's album and marks the first photo a favorite
        ContentValues hidden = new ContentValues();
        hidden.put("attributes", 16);
        assertEquals(1, mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, private0[0]), hidden,
                null, null));
        long plainId;
        try (Cursor cursor = mResolver.query(GalleryContract.Media.URI, new String[]{"_id"}, "title = ?",
                new String[]{"IMG_20240610_090000"}, null)) {
            assertTrue(cursor.moveToFirst());
            plainId = cursor.getLong(0);
        }
        ContentValues favorite = new ContentValues();
        favorite.put("cloud_id", plainId);
        favorite.put("isFavorite", 1);
        mResolver.insert(GalleryContract.Favorites.URI, favorite);

        rows = rows();
        assertEquals(1, rows.get("IMG_20240612_070000")[1]);
        assertEquals(0, rows.get("IMG_20240610_090000")[1]);
        assertEquals(1, rows.get("IMG_20240610_090000")[3]);
        assertEquals(0, rows.get("IMG_20240611_080000_BURST1")[3]);
        assertNotEquals(plain[0], private0[0]);
        // the filter that the story and cover queries use leaves out the hidden album's photo
        try (Cursor cursor = mResolver.query(GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA, new String[]{"title"},
                "alias_hidden = 0 AND alias_rubbish = 0", null, null)) {
            assertEquals(3, cursor.getCount());
        }
    }

    /** The journey picker selects the files to show and the create date from the media URI. */
    @Test
    public void mediaRowsCarryTheirThumbnailFilesAndCreateDate() throws Exception {
        java.io.File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_120000.jpg",
                "2024:06:10 12:00:00");
        try (Cursor cursor = mResolver.query(GalleryContract.Media.URI, new String[]{"alias_micro_thumbnail",
                "alias_clear_thumbnail", "alias_create_date"}, "alias_hidden = 0", null, null)) {
            assertTrue(cursor.moveToFirst());
            // no thumbnail made yet: both fall back to the original file
            assertEquals(photo.getPath(), cursor.getString(0));
            assertEquals(photo.getPath(), cursor.getString(1));
            assertEquals(20240610, cursor.getInt(2));
        }
    }
}
