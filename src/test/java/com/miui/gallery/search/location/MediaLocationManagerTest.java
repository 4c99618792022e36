/*
 * Writes a real JPEG with an EXIF capture time and GPS coordinates, scans it, feeds the shadowed
 * Geocoder a fixed address, and runs LocationGenerator to name the photo. It then checks two
 * things: the nodes MediaLocationManager builds for the city and the province, and the place
 * source that search finds under the key local_map_source. MediaLocationManager.INSTANCE is
 * cleared around each test along with the database.
 */
package com.miui.gallery.search.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Address;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.data.GalleryDefaultGeoClientImpl;
import com.miui.gallery.data.GalleryGeoClientManager;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;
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
 * Searching by place: a photo that the reverse geocoder named 中国/广东省/深圳市/南山区// is found under its city (a
 * guide word) and under its province (not one); the search's place source finds it by the city's name.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLocationManagerTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // Clearing INSTANCE means the next getInstance call cannot return an instance built during
        // an earlier test against different data.
        MediaLocationManager.INSTANCE = null;
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        MediaLocationManager.INSTANCE = null;
    }

    /**
     * Creates the named photo and returns its cloud _id as text. Scanning, stubbing the geocoder
     * and running generate must happen in this order, so that generate finds a scanned row and
     * receives the stubbed address.
     */
    private static String scanNamedPhoto() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_GPS.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ImageIO writes a genuine 16x12 JPEG, which gives ExifInterface a real image to add
            // the capture time and coordinates to.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2023:05:01 10:00:00");
        exif.setLatLong(22.54, 113.93);
        exif.saveAttributes();
        // The scan comes after saveAttributes, so the scanner sees the saved EXIF values.
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);

        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setAddressLine(0, "广东省深圳市南山区科技园");
        // The cast relies on the manager holding the default client. Its Geocoder is shadowed by
        // Robolectric, and setFromLocation makes each reverse lookup return this one address.
        GalleryDefaultGeoClientImpl client =
                (GalleryDefaultGeoClientImpl) GalleryGeoClientManager.getInstance().mGalleryGeoClient;
        shadowOf(client.mGeocoder).setFromLocation(Collections.singletonList(address));
        // Marks geocoding as authorized before generate runs.
        PreferenceHelper.putBoolean("LocationMapGeoPref_locationGeoAuthorized", true);
        // The assertion expects generate to report 1, which matches the single photo scanned
        // above.
        assertEquals(1, LocationGenerator.Companion.getInstance().generate(RuntimeEnvironment.getApplication()));

        return DataLayerTestSupport.cloudValue(file, "_id");
    }

    /**
     * Scans the visible nodes in order for the first one with the given key. It returns null when
     * no node has that key, which assertNotNull then reports.
     */
    private static MediaLocationNode node(String key) {
        for (MediaLocationNode node : MediaLocationManager.getInstance().getAllVisibleLocationMediaItems()) {
            if (key.equals(node.getLocationKey())) {
                return node;
            }
        }
        return null;
    }

    @Test
    public void aNamedPhotoIsFoundUnderItsCityAndItsProvince() throws Exception {
        String id = scanNamedPhoto();

        // The city node and the province node hold the same single id. Only the city returns true
        // for isSupportGuideWord.
        MediaLocationNode city = node("深圳市");
        assertNotNull(city);
        assertEquals(Collections.singletonList(id), city.getMediaIds());
        assertTrue(city.isSupportGuideWord());

        MediaLocationNode province = node("广东省");
        assertNotNull(province);
        assertEquals(Collections.singletonList(id), province.getMediaIds());
        assertFalse(province.isSupportGuideWord());
    }

    @Test
    public void theSearchFindsANamedPhotoByItsCitysName() throws Exception {
        String id = scanNamedPhoto();

        // The query "深圳" leaves out the 市 suffix, yet the first suggestion's title is the full
        // locality "深圳市".
        Source source = SearchContext.getInstance().getSources().getSource("local_map_source");
        QueryInfo queryInfo = new QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_SEARCH)
                .addParam("query", "深圳")
                .addParam("ignoreAi", "1")
                .build();
        assertTrue(source.match(queryInfo));
        SuggestionCursor section = source.getSuggestions(queryInfo).get(0).getData();
        assertTrue(section.moveToFirst());
        assertEquals("深圳市", section.getSuggestionTitle());
        assertEquals(id, section.getSuggestionMediaIds());
    }
}
