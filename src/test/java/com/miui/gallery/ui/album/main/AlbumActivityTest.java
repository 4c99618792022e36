package com.miui.gallery.ui.album.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The albums page as the featured page's album card opens it: the scanned albums with counts; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theAlbumsPageListsTheScannedAlbumsAndATapOpensTheAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        long end = System.currentTimeMillis() + 10000;
        RecyclerView list = null;
        while ((list == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(android.R.id.list);
        }
        assertNotNull(list);
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.album_common_title)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.album_common_sub_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next.getAction());
        assertEquals("Camera", next.getStringExtra("album_name"));
    }
}
