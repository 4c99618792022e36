/*
 * Scans a GPS-tagged photo, stubs the default geo client's Geocoder with one address, and runs
 * LocationGenerator.generate. Before the lookup is authorised, generate names nothing and returns
 * 0. After the preference allows it, generate names one photo, and LocationScenario reads the city
 * and province back. clearLocation then removes the name again.
 */
package com.miui.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Address;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.card.scenario.time.LocationScenario;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScannerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * A scanned photo with GPS gets its place name from the reverse geocoder, and only once the user has allowed
 * the lookup; the search reads the city back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationGeneratorTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Writes a blank 16x12 JPEG with an EXIF capture time and coordinates, then scans it so it
     * gets a cloud row keyed by its path. Every call writes the same file name.
     */
    private static File scanPhotoAt(double latitude, double longitude) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_GPS.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2023:05:01 10:00:00");
        exif.setLatLong(latitude, longitude);
        exif.saveAttributes();
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        return file;
    }

    /**
     * Reads the row's location and address. moveToFirst assumes the scan created the row.
     */
    private static String[] placeOf(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Cloud.CLOUD_URI, new String[] {"location", "address"}, "localFile = ?",
                new String[] {file.getPath()}, null)) {
            cursor.moveToFirst();
            return new String[] {cursor.getString(0), cursor.getString(1)};
        }
    }

    @Test
    public void aPhotoWithGpsIsNamedOnlyAfterTheUserAllowsTheLookup() throws Exception {
        File photo = scanPhotoAt(22.54, 113.93);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setAddressLine(0, "广东省深圳市南山区科技园");
        // Casts the manager's client to the default implementation so its shadowed Geocoder can be
        // made to return the one address.
        GalleryDefaultGeoClientImpl client =
                (GalleryDefaultGeoClientImpl) GalleryGeoClientManager.getInstance().mGalleryGeoClient;
        shadowOf(client.mGeocoder).setFromLocation(Collections.singletonList(address));

        // Before authorisation, generate returns 0 and the location stays null.
        assertEquals(0, LocationGenerator.Companion.getInstance().generate(RuntimeEnvironment.getApplication()));
        assertNull(placeOf(photo)[0]);

        PreferenceHelper.putBoolean("LocationMapGeoPref_locationGeoAuthorized", true);
        assertEquals(1, LocationGenerator.Companion.getInstance().generate(RuntimeEnvironment.getApplication()));
        String[] place = placeOf(photo);
        // The location joins the country, admin area, locality and sub-locality with "/", followed
        // by two empty fields.
        assertEquals("中国/广东省/深圳市/南山区//", place[0]);
        assertEquals("深圳市", LocationScenario.getCityName(place[1], place[0]));
        assertEquals("广东省", LocationScenario.getPrefectureName(place[1], place[0]));

        // Clearing the generated location sets the column back to null.
        LocationGenerator.Companion.getInstance().clearLocation();
        assertNull(placeOf(photo)[0]);
    }
}
