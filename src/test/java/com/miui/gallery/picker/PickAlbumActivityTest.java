package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The picker opened on the albums, with the page that the featured page's "other albums" tile names (extra_to_type
 * 1003): the other apps' folders are listed, and a tap opens the folder's photos in the picker; a page type that
 * needs a uri closes the picker without one.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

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
        for (int i = 0; i < 200; i++) {
            list = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.fragment_container));
            if (list != null && list.getChildCount() > 0) {
                break;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Messenger", ((TextView) list.getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView photos = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.album_detail));
        assertEquals("the folder's two photos", 2, photos.getAdapter().getItemCount());
    }

    @Test
    public void aLocationListWithoutAUriClosesThePicker() {
        assertTrue(start(1006).isFinishing());
    }
}
