/*
 * Each test resets the database, scans photos, and starts PickAlbumActivity with only an
 * extra_to_type page type. It then drives the UI on the main looper and checks the lists, taps and
 * the activity's result. Setup and teardown null the geo client and media location singletons so
 * state built in one test is not reused in another, and teardown also clears the media_ids
 * channel. The place test drives a second activity by hand: it builds the detail picker from the
 * intent the first picker started for a result, taps in it, and feeds that result back.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.DeviceGeocoder;
import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.data.GalleryGeoClientManager;
import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.search.location.MediaLocationManager;
import com.miui.gallery.util.LiveDataBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

/**
 * The picker opened on the albums, with the page that the featured page's "other albums" tile names (extra_to_type
 * 1003): the other apps' folders are listed, and a tap opens the folder's photos in the picker; a page type that
 * needs a uri closes the picker without one. The AI albums' page (1005) lists the places, whose photos open in a picker
 * of their own; its pick ends this one.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        GalleryGeoClientManager.S_INSTANCE = null;
        MediaLocationManager.INSTANCE = null;
    }

    @After
    public void tearDown() throws Exception {
        LiveDataBus.get().clear("media_ids");
        DataLayerTestSupport.resetDatabase();
        GalleryGeoClientManager.S_INSTANCE = null;
        MediaLocationManager.INSTANCE = null;
    }

    /**
     * setup() runs the activity through its full creation lifecycle. The main looper is then idled
     * once so posted work runs before the caller inspects the views.
     */
    private static Activity start(int toType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAlbumActivity.class);
        intent.putExtra("extra_to_type", toType);
        Activity activity = Robolectric.buildActivity(PickAlbumActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theOtherAppsFoldersAreListedAndATapOpensTheFoldersPhotos() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Messenger", "chat1.jpg", "2022:02:02 10:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Messenger", "chat2.jpg", "2022:02:03 10:00:00");

        Activity activity = start(1003);
        RecyclerView list = null;
        // Polls up to 200 times, 10 ms apart, idling the looper each round, until the list has at
        // least one child. The list fills asynchronously, so a single idle may not be enough.
        for (int i = 0; i < 200; i++) {
            list = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.fragment_container));
            if (list != null && list.getChildCount() > 0) {
                break;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Only the Messenger folder gets a row, not the camera photo's folder, so the count is 1
        // and the row's text is the folder name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Messenger", ((TextView) list.getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The tap shows the folder's two photos inside this activity's album_detail view.
        RecyclerView photos = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.album_detail));
        assertEquals("the folder's two photos", 2, photos.getAdapter().getItemCount());
    }

    /**
     * Runs with DeviceGeocoder installed as a Robolectric shadow.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aPlacesPhotoPickedInItsPickerIsThePick() throws Exception {
        // The photo is scanned with a latitude and longitude. With the geo authorization
        // preference set, the location generator must report 1 before the picker opens.
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_tokyo.jpg", "2024:06:04 10:00:00", 35.69, 139.70);
        PreferenceHelper.putBoolean("LocationMapGeoPref_locationGeoAuthorized", true);
        assertEquals(1, LocationGenerator.Companion.getInstance().generate(RuntimeEnvironment.getApplication()));

        Activity activity = start(1005);
        // The Places entry is found by its text and tapped to open the places page.
        ViewTestSupport.find(activity.findViewById(R.id.fragment_container),
                v -> v instanceof TextView && "Places".contentEquals(((TextView) v).getText())).performClick();
        View tokyo = null;
        // The Tokyo label appears only after the places load, so the loop polls up to 200 rounds.
        for (int i = 0; i < 200 && tokyo == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            tokyo = ViewTestSupport.find(activity.findViewById(R.id.fragment_container),
                    v -> v instanceof TextView && "Tokyo".contentEquals(((TextView) v).getText()));
        }
        // The places' page hides the page under it.
        View places = tokyo;
        // Walks up from the Tokyo label to the wrapper container. Its parent must have a
        // background, which is how the test checks that the places page covers the page beneath.
        while (places.getId() != R.id.pick_base_wrapper_fragment_container) {
            places = (View) places.getParent();
        }
        assertNotNull(((View) places.getParent()).getBackground());
        tokyo.performClick();
        ShadowLooper.idleMainLooper();

        // Robolectric only records the started intent. The test therefore builds
        // PickAlbumDetailActivity from that intent, taps its first photo, and hands the detail
        // activity's result code and intent back to the album picker.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        Activity place = Robolectric.buildActivity(PickAlbumDetailActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        PickAlbumDetailActivityTest.findList(place.findViewById(R.id.album_detail)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(place).getResultCode(),
                shadowOf(place).getResultIntent());
        ShadowLooper.idleMainLooper();

        // The album picker finishes with RESULT_OK and passes on the detail picker's selection: a
        // set holding the photo's media id as a string.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new HashSet<>(Collections.singletonList(DataLayerTestSupport.cloudValue(file, "_id"))),
                shadowOf(activity).getResultIntent().getSerializableExtra("internal_key_updated_selection"));
    }

    @Test
    public void aLocationListWithoutAUriClosesThePicker() {
        // Page type 1006, started without a uri, makes the activity finish during setup.
        assertTrue(start(1006).isFinishing());
    }
}
