/*
 * Starts PickFeaturedAlbumActivity with an ACTION_PICK intent after scanning media. It waits for
 * album titles, taps an album's cover, and checks the grid that opens in the activity's own
 * album_detail view. openAlbum chains these steps: wait for the title, advance the main looper's
 * clock past the double-tap window, tap the cover found by content description, then idle until
 * the grid has children. Setup zeroes the static last-click time so each test's first tap counts
 * whatever ran before.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

/**
 * Another app's pick on the featured albums page: the albums of both folders are offered; a tap opens one. The
 * virtual albums show what the album page shows: the screenshots and the screen recordings, every video.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFeaturedAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // An earlier test's tap is no double tap of this one's.
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static View titled(View root, String title) {
        // Matches views with the album title id whose text equals title. The cast throws if a view
        // with that id is not a TextView.
        return ViewTestSupport.find(root, v -> v.getId() == R.id.album_common_title
                && title.contentEquals(((TextView) v).getText()));
    }

    /** The picker on the featured page, the album's cover tapped: the album page's grid once it holds rows. */
    private static RecyclerView openAlbum(Activity activity, String album) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Albums load asynchronously, so the title must appear before its cover can be found.
        ViewTestSupport.idleUntil(() -> titled(root, album) != null);
        // The page takes no tap within 400 ms of the last one (ClickUtils.isDoubleClick).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ViewTestSupport.find(root, v -> v.getId() == R.id.cover_layout && album.contentEquals(v.getContentDescription()))
                .performClick();
        RecyclerView[] grid = new RecyclerView[1];
        // The assignment inside the lambda keeps the found grid in a one-element array, so the
        // method can return it once the condition holds.
        ViewTestSupport.idleUntil(() -> (grid[0] = PickAlbumDetailActivityTest.findList(
                activity.findViewById(R.id.album_detail))) != null && grid[0].getChildCount() > 0);
        return grid[0];
    }

    @Test
    public void theScreenshotsAlbumShowsTheScreenshotsAndRecordingsAndATapPicksOne() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        File shot = DataLayerTestSupport.scanPhoto("DCIM/Screenshots", "Screenshot_1.jpg", "2022:02:02 10:00:00");
        // The recording sits in its own folder, yet the Screenshots album is expected to hold it
        // beside the screenshot while the camera photo stays out: two items.
        DataLayerTestSupport.scanVideo("DCIM/ScreenRecorder", "Screenrecorder_1.mp4");
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(RuntimeEnvironment.getApplication(),
                PickFeaturedAlbumActivity.class);
        Activity activity = Robolectric.buildActivity(PickFeaturedAlbumActivity.class, intent).setup().get();

        RecyclerView grid = openAlbum(activity, "Screenshots");
        assertEquals("the screenshot and the recording", 2, grid.getAdapter().getItemCount());
        // Taps the image view at adapter position 1, which the result shows is the screenshot.
        ViewTestSupport.find(grid, v -> v instanceof android.widget.ImageView && grid.getChildAdapterPosition(v) == 1)
                .performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The pick finishes the activity with the screenshot's media id, as a string, in a
        // one-element set.
        assertEquals(new HashSet<>(Collections.singletonList(DataLayerTestSupport.cloudValue(shot, "_id"))),
                shadowOf(activity).getResultIntent().getSerializableExtra("internal_key_updated_selection"));
    }

    @Test
    public void theVideosAlbumShowsEveryVideo() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // The screen recording is the only video scanned, so the Videos album holds exactly one
        // item.
        DataLayerTestSupport.scanVideo("DCIM/ScreenRecorder", "Screenrecorder_1.mp4");
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(RuntimeEnvironment.getApplication(),
                PickFeaturedAlbumActivity.class);
        Activity activity = Robolectric.buildActivity(PickFeaturedAlbumActivity.class, intent).setup().get();

        assertEquals(1, openAlbum(activity, "Videos").getAdapter().getItemCount());
    }

    @Test
    public void theFeaturedPageOffersBothFoldersAndATapOpensOne() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2.jpg", "2022:02:02 10:00:00");
        Intent intent = new Intent(Intent.ACTION_PICK);
        // With an image type set, both folders hold one photo each, and both titles must appear
        // before the tap.
        intent.setType("image/*");
        intent.setClass(RuntimeEnvironment.getApplication(), PickFeaturedAlbumActivity.class);
        PickFeaturedAlbumActivity activity = Robolectric.buildActivity(PickFeaturedAlbumActivity.class, intent)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        ViewTestSupport.idleUntil(() -> titled(root, "Camera") != null && titled(root, "Trip") != null);

        View cover = ViewTestSupport.find(root, v -> v.getId() == R.id.cover_layout
                && "Trip".contentEquals(v.getContentDescription()));
        // The page takes no tap within 400 ms of the last one (ClickUtils.isDoubleClick).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        cover.performClick();
        // The album opens in the picker (its album page), not the gallery's album page.
        ViewTestSupport.idleUntil(() -> {
            androidx.recyclerview.widget.RecyclerView photos = PickAlbumDetailActivityTest.findList(
                    activity.findViewById(R.id.album_detail));
            // Waits until the grid's adapter reports exactly one item, the Trip folder's photo.
            return photos != null && photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1;
        });
        // Nothing was recorded as started from the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
