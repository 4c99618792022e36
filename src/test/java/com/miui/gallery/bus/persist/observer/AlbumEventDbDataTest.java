/*
 * Checks AlbumEventDbData.queryByAlbumId against album rows made by the real scan path. A small
 * JPEG is written under external storage, the scanner provider is called to index it, and the
 * album id is read from the media row's localGroupId. The test then sets the album's localFlag
 * through the main provider and expects the data to report the album as deleted, and expects null
 * for an id with no row. Scan permission is granted in setUp so the scan call is permitted.
 */
package com.miui.gallery.bus.persist.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The album data that the event bus's album events carry: read through the main provider from the album row. */
@RunWith(RobolectricTestRunner.class)
public class AlbumEventDbDataTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** Scans a real JPEG in a folder of its own and returns the album row that the scanner made for it. */
    private long scanIntoAlbum(String folder, String name) throws Exception {
        // Creates the folder if needed; the test expects the album to be named after the folder's
        // last segment, so Pictures/Trip gives Trip.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 image written with ImageIO gives the scanner a real JPEG file to read.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The scan call returns a Bundle holding the id of the new media row.
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        long mediaId = result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
        // The media row's localGroupId is the album that the scanner put it in.
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"localGroupId"},
                "_id = ?", new String[]{String.valueOf(mediaId)}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void readsAScannedAlbumAndSeesItDeleted() throws Exception {
        long albumId = scanIntoAlbum("Pictures/Trip", "IMG_1.jpg");

        AlbumEventDbData data = AlbumEventDbData.queryByAlbumId(albumId);
        assertNotNull(data);
        assertEquals("Trip", data.getAlbumName());
        assertFalse(data.isDeleted());

        // An album that the user deleted keeps its row (localFlag 2); its events say so.
        ContentValues deleted = new ContentValues();
        deleted.put("localFlag", 2);
        // Exactly one row must be updated, which confirms the album id exists under the album URI.
        assertEquals(1, mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, albumId), deleted, null, null));
        assertTrue(AlbumEventDbData.queryByAlbumId(albumId).isDeleted());

        // No row, no data: an id that no album has.
        assertNull(AlbumEventDbData.queryByAlbumId(albumId + 1000));
    }
}
