/*
 * Checks the gallery's cloud media provider the way the system photo picker queries it. Each test
 * resets the database and scans photos through the test support, which returns their gallery row
 * ids. It then creates the provider under its authority and reads its media or album cursor
 * through the application's content resolver. Finally it compares what the cursor returns with the
 * scanned ids.
 */
package com.miui.gallery.provider.mediastorepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The system photo picker's cloud media provider answers its media query with the gallery's own rows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryCloudMediaProviderTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Lets the work that the scans queued on the data layer's work thread finish before the
        // next test begins.
        DataLayerTestSupport.awaitWorkThread();
    }

    @Test
    public void mediaQueryListsTheScannedPhotosOldestFirst() throws Exception {
        // The two capture dates are a year apart, so the photos have a known oldest-first order
        // for the final assertion.
        long older = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "a.jpg", "2023:05:01 10:00:00");
        long newer = DataLayerTestSupport.scanPhotoId("Pictures/Trip", "b.jpg", "2024:06:02 11:00:00");
        // Registers the provider under the same authority that the query URIs below name, so the
        // resolver routes those queries to it.
        Robolectric.buildContentProvider(GalleryCloudMediaProvider.class).create("com.miui.gallery.micloudprovider");

        List<Long> ids = new ArrayList<>();
        // Passing a Bundle as the third argument selects the Bundle form of ContentResolver.query,
        // the form the picker protocol uses.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.miui.gallery.micloudprovider/media"), null, new Bundle(), null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
            }
            // The collection id is carried in the cursor's extras rather than in a column, so it
            // is checked once, after the rows.
            assertTrue(cursor.getExtras().containsKey("android.provider.extra.MEDIA_COLLECTION_ID"));
        }
        // Exactly these two ids in this order: no other rows, and the older photo first.
        assertEquals(List.of(older, newer), ids);
    }

    @Test
    public void albumQueryForJpegsListsThePhotosAlbum() throws Exception {
        long photo = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "a.jpg", "2023:05:01 10:00:00");
        Robolectric.buildContentProvider(GalleryCloudMediaProvider.class).create("com.miui.gallery.micloudprovider");
        Bundle extras = new Bundle();
        // The MIME filter goes into the query Bundle under the picker's extra key, so only JPEG
        // albums are requested.
        extras.putStringArray("android.intent.extra.MIME_TYPES", new String[]{"image/jpeg"});

        List<Long> covers = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.miui.gallery.micloudprovider/album"), null, extras, null)) {
            while (cursor.moveToNext()) {
                covers.add(cursor.getLong(cursor.getColumnIndexOrThrow("album_media_cover_id")));
            }
        }
        // The album cursor may list other albums too, so the test only requires one cover to be
        // the scanned photo. On failure it prints every cover.
        assertTrue(covers.toString(), covers.contains(photo));
    }
}
