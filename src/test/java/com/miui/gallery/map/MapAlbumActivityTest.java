/*
 * Drives the map album through Robolectric. Photos are scanned into the local database, and GPS
 * and place text are written onto their cloud rows through the content resolver. The journey
 * list's map button is then clicked, and the intent it starts is used to build the map page.
 * Markers are found by their text by idling the main looper until a matching TextView appears in
 * the decor view. A click on a marker is checked through the next started activity. The database
 * is reset before and after each test, so each test starts from an empty database.
 */
package com.miui.gallery.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.biz.journey.ui.list.JourneyCollectionListActivity;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map album, as the journey list's map button opens it: the photos that carry a place, one marker a place with
 * its count; a tap on a marker opens the album page of that place's photos. With none, the page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Let the work thread finish before wiping, so work the pages queued during the test is
        // not left running against the next test's fresh database.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    /** The GPS (and the place name, where known) of a scanned photo's row. */
    private static void place(long id, String latitude, String longitude, String location) {
        // Latitude and longitude use the EXIF degrees/minutes/seconds rational form; for example
        // 135/1,45/1,0/1 is 135° 45' 0", which is 135.75 degrees. The refs are fixed to N and E,
        // so every coordinate here is positive.
        ContentValues values = new ContentValues();
        values.put("exifGPSLatitude", latitude);
        values.put("exifGPSLatitudeRef", "N");
        values.put("exifGPSLongitude", longitude);
        values.put("exifGPSLongitudeRef", "E");
        values.put("location", location);
        // Updates by _id, so the row must already exist from an earlier scan; this only adds GPS
        // and location to it.
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the first TextView whose text equals the given text, idling until one appears; the
     * one-slot array lets the lambda hand the view back out.
     */
    private static TextView marker(MapAlbumActivity page, String text) throws InterruptedException {
        TextView[] found = new TextView[1];
        ViewTestSupport.idleUntil(() -> (found[0] = ViewTestSupport.find(page.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()))) != null);
        return found[0];
    }

    @Test
    public void theJourneyListsMapButtonOpensThePhotosThatCarryAPlaceByPlace() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2023:08:02 10:00:00");
        long temple = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_3.jpg", "2024:11:05 10:00:00");
        // The fourth photo gets no GPS, so it must not be counted in any marker.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_4.jpg", "2024:11:06 10:00:00");
        // Beach and harbour share the Qingdao city in their location path, so they form one marker
        // labelled "Qingdao · 2".
        place(beach, "36/1,4/1,0/1", "120/1,23/1,0/1", "China/Shandong/Qingdao/Laoshan//");
        place(harbour, "36/1,3/1,0/1", "120/1,19/1,0/1", "China/Shandong/Qingdao/Shinan//");
        // The temple has GPS but no location name, so its marker is labelled by coordinates: 35°
        // 0' gives 35.00 and 135° 45' gives 135.75, with a count of 1.
        place(temple, "35/1,0/1,0/1", "135/1,45/1,0/1", null);
        // Set before any page is built, so the pages see network use allowed.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);

        JourneyCollectionListActivity list = Robolectric.buildActivity(JourneyCollectionListActivity.class).setup()
                .get();
        // Idle so the list page finishes its queued work before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The map button is found by its content description, which must equal the map_gallery
        // string.
        ViewTestSupport.find(list.getWindow().getDecorView(),
                v -> list.getString(R.string.map_gallery).contentEquals(String.valueOf(v.getContentDescription())))
                .performClick();
        // Under Robolectric the click only records the intent; that same intent is then used to
        // build the map page.
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapAlbumActivity.class.getName(), map.getComponent().getClassName());

        MapAlbumActivity page = Robolectric.buildActivity(MapAlbumActivity.class, map).setup().get();
        // Called only for its wait: the lookup idles until the coordinate marker is shown.
        marker(page, "35.00, 135.75 · 1");
        marker(page, "Qingdao · 2").performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        assertNotNull(album);
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, album.getAction());
        assertEquals("Qingdao", album.getStringExtra("album_name"));
        // The ids are expected with harbour, the later-dated photo, ahead of beach.
        assertEquals(harbour + "," + beach, album.getStringExtra("album_media_ids"));
    }

    @Test
    public void withNoPhotoThatCarriesAPlaceTheMapSaysSo() throws Exception {
        // The one photo has no GPS, so there are no places to show.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:08:01 10:00:00");
        MapAlbumActivity page = Robolectric.buildActivity(MapAlbumActivity.class).setup().get();
        TextView empty = marker(page, page.getString(R.string.map_album_empty));
        // The empty text view is found first and then waited on separately until it becomes
        // visible.
        ViewTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
