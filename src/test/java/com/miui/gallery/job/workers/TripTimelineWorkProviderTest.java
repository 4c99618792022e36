/*
 * Writes small JPEGs with Exif time and GPS under DCIM/Camera and scans each into the gallery
 * database. It runs the location generator over them, runs the trip-timeline job once and reads
 * back the journeys it stored. Reverse geocoding goes through the DeviceGeocoder shadow named in
 * the runner config. Set-up and tear-down reset the database and gallery info and clear the geo
 * client singleton, so no state carries between tests.
 */
package com.miui.gallery.job.workers;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.DeviceGeocoder;
import com.miui.gallery.biz.journey.data.db.JourneyCollections;
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils;
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils;
import com.miui.gallery.data.GalleryGeoClientManager;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.scanner.core.ScannerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The trip rule of the night's journey work: photos named by the reverse geocoder (the device's, as the runner plays
 * it) at home, then abroad over several days, then at home again make one journey of the days abroad, named after
 * the country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class TripTimelineWorkProviderTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        // Clearing the static instance makes the next use build a fresh client in this test's
        // environment.
        GalleryGeoClientManager.S_INSTANCE = null;
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
        GalleryGeoClientManager.S_INSTANCE = null;
    }

    /** A photo taken at {@code taken} at the coordinates, scanned in; its row's mixedDateTime. */
    private static long scanPhotoAt(int n, String taken, double latitude, double longitude) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + n + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels do not matter; only the Exif written next decides time and place.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        exif.setLatLong(latitude, longitude);
        // The Exif is saved into the file before the scan, so the scanned row carries the time and
        // coordinates.
        exif.saveAttributes();
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        // Returns the row's mixedDateTime, which the journey's start and end are compared against.
        return Long.parseLong(DataLayerTestSupport.cloudValue(file, "mixedDateTime"));
    }

    @Test
    public void theDaysAbroadBetweenDaysAtHomeMakeOneJourney() throws Exception {
        // Days 1 to 3 at the same home coordinates, each at 10:00.
        for (int day = 1; day <= 3; day++) {
            scanPhotoAt(day, "2024:06:0" + day + " 10:00:00", 22.54, 113.93);
        }
        long first = scanPhotoAt(4, "2024:06:04 09:00:00", 35.69, 139.70);
        // For n = 5 to 10 the day is n/2 + 2 and the hour is 10 or 11 by n % 2. For example, n = 5
        // gives 4 June 11:00 and n = 10 gives 7 June 10:00, which makes six photos abroad between
        // the first and last ones.
        for (int n = 5; n < 11; n++) {
            scanPhotoAt(n, "2024:06:0" + (n / 2 + 2) + " 1" + n % 2 + ":00:00", 35.70, 139.69);
        }
        // The last photo abroad is at other coordinates, but it must still fall in the same
        // country for the one journey asserted below.
        long last = scanPhotoAt(11, "2024:06:07 20:00:00", 34.70, 135.50);
        scanPhotoAt(12, "2024:06:08 10:00:00", 22.55, 113.94);
        PreferenceHelper.putBoolean("LocationMapGeoPref_locationGeoAuthorized", true);
        // The geocoding flag is set just before this call; the count of 12 covers every scanned
        // photo.
        assertEquals(12, LocationGenerator.Companion.getInstance().generate(RuntimeEnvironment.getApplication()));

        TripTimelineWorkProvider.Companion.handleRealJob(RuntimeEnvironment.getApplication());

        List<JourneyCollections> journeys = JourneyDBUtils.INSTANCE.queryAll();
        assertEquals(1, journeys.size());
        JourneyCollections journey = journeys.get(0);
        assertEquals("Japan", journey.getMName());
        // 8 members are photos 4 to 11 (1 + 6 + 1); the four home photos are left out.
        assertEquals(8, JourneyMemberDBUtils.INSTANCE.queryAllMemberByCollectionId(journey.getMLocalCollectionId()).size());
        assertEquals(first, journey.getMStartTime());
        assertEquals(last, journey.getMEndTime());
    }
}
