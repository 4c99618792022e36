/*
 * Scans photos, writes a place name into each row's location column through the gallery's content
 * provider, and reads the place albums back through QueryLocationCoverList. The assertions check
 * that places are ordered by media count and that each place's media ids are listed newest first.
 * The database is reset before and after.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place albums: the media grouped by their place, the place with the most media first, newest first. */
@RunWith(RobolectricTestRunner.class)
public class QueryLocationCoverListTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Scans a photo and sets its location column through an update on the cloud URI, matching the
     * row by _id; returns the id so assertions can compare media ids.
     */
    private static long placed(String folder, String name, String taken, String place) throws Exception {
        long id = DataLayerTestSupport.scanPhotoId(folder, name, taken);
        ContentValues values = new ContentValues();
        values.put("location", place);
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    @Test
    public void theMediaAreGroupedByPlaceTheLargestPlaceFirst() throws Exception {
        long lisbon = placed("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05", "Lisbon");
        long rome1 = placed("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05", "Rome");
        // Rome's second photo sits in another folder, so a place groups media across albums.
        long rome2 = placed("Pictures/Trip", "IMG_3.jpg", "2022:01:02 03:04:05", "Rome");
        // A photo without a location belongs to no place album.
        DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_4.jpg", "2023:01:02 03:04:05");

        AIAlbumPageViewBean.LocationList places = new QueryLocationCoverList(ModelManager.getInstance()
                .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)).buildUseCaseFlowable(0).blockingFirst();

        assertEquals(2, places.size());
        assertEquals("Rome", places.get(0).getTitle());
        // Rome's ids run newest first: the 2022 photo before the 2021 one, joined by a comma.
        assertEquals(rome2 + "," + rome1, places.get(0).getMediaIds());
        assertEquals("Lisbon", places.get(1).getTitle());
        assertEquals(String.valueOf(lisbon), places.get(1).getMediaIds());
    }
}
