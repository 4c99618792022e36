package com.miui.gallery.pinned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.pinned.activity.GalleryPinnedActivity;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The pinned page: the albums pinned at the first start, as a grid with their counts; a tap opens the album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPinnedActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // the page's debounced refreshes are posted with a delay: let the main looper's clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            titles.add(((TextView) item.findViewById(R.id.album_common_title)).getText() + " "
                    + ((TextView) item.findViewById(R.id.album_common_sub_title)).getText());
        }
        return titles;
    }

    @Test
    public void thePinnedPageShowsTheFirstStartsPinsAndATapOpensTheAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Screenshots", "Screenshot_1.jpg", "2023:03:02 03:04:05");
        // The album cache has read the albums (and with them their covers, which the pinned list waits for).
        AlbumCacheManager.getInstance().internalQueryByFilter(null);
        // The featured page's preload pins the system albums at the first start.
        PinnedOperationManager.getInstance().initialPinned();

        GalleryPinnedActivity activity = Robolectric.buildActivity(GalleryPinnedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryPinnedActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.pinned_recycler_view);
        waitFor(() -> list.getChildCount() > 0);

        String screenshots = activity.getString(R.string.album_screenshot_name);
        List<String> titles = titles(list);
        assertTrue(titles.toString(), titles.contains("Camera 2"));
        // The virtual screenshots album counts the screenshots folder; the empty videos album is hidden.
        assertTrue(titles.toString(), titles.contains(screenshots + " 1"));
        assertEquals(titles.toString(), 2, titles.size());
        assertEquals(View.VISIBLE, list.getVisibility());

        View camera = list.getChildAt(titles.indexOf("Camera 2"));
        camera.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next[0].getAction());
        assertEquals("Camera", next[0].getStringExtra("album_name"));
    }
}
