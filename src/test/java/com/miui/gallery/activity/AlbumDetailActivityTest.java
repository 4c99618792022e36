/*
 * Drives the album pages through Robolectric on a database emptied before and after each test,
 * with photos scanned into folders with EXIF-style dates. Each test builds a page from an intent,
 * then polls with ViewTestSupport.idleUntil until the page's lists fill, and checks the intents a
 * tap starts, the cursor those intents select, the grid's position below the action bar, or the
 * pager tab a screenshots album opens on.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.album.main.AlbumActivity;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.recentdiscovery.RecentDiscoveryFragment;
import com.miui.gallery.util.FragmentJumpUtil;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The album page: a tap on an album of the albums page opens it (by the album intent, which the manifest gives
 * to this page) with its photos newest first; a tap on a photo opens the photo page on the album's media.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    /**
     * Scanned photos and albums live in the shared database, so each test starts empty and leaves
     * it empty for the next.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aTapOnAnAlbumOpensItsPhotosNewestFirstAndAPhotoOpensThePhotoPage() throws Exception {
        // The ids are kept to check the photo page's order; IMG_2 is dated a month later, so it is
        // the newer one.
        long older = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        long newer = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");
        // A photo in a second folder gives the albums page a second album, which the wait for two
        // list children below expects.
        DataLayerTestSupport.scanPhoto("Pictures/Other", "OTHER.jpg", "2023:03:02 03:04:05");

        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        // A one-slot array lets the polling lambda hand the list out, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        ViewTestSupport.idleUntil(() -> {
            list[0] = albums.findViewById(android.R.id.list);
            return list[0] != null && list[0].getChildCount() == 2;
        });
        // The Camera row is found by its title view's id and text; the click goes to the title's
        // grandparent, the view that takes the tap.
        View camera = ViewTestSupport.find(list[0], v -> v.getId() == R.id.album_common_title
                && "Camera".contentEquals(((android.widget.TextView) v).getText()));
        ((View) camera.getParent().getParent()).performClick();
        // Robolectric records a started activity instead of launching it, so the intent the tap
        // built is read back here.
        Intent albumIntent = shadowOf(albums).getNextStartedActivity();

        // Resolving the recorded intent through the package manager shows that the manifest routes
        // it to exactly one page, the album page.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(albumIntent, 0);
        assertEquals(1, handlers.size());
        assertEquals(AlbumDetailActivity.class.getName(), handlers.get(0).activityInfo.name);

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, albumIntent).setup().get();
        RecyclerView[] grid = new RecyclerView[1];
        List<ImageView> photos = new ArrayList<>();
        // Each round runs the queued main-thread work first, then rebuilds the photo list from
        // scratch so views from an earlier layout are not counted twice.
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            grid[0] = page.findViewById(R.id.grid);
            photos.clear();
            if (grid[0] != null) {
                for (int i = 0; i < grid[0].getChildCount(); i++) {
                    // Only ImageView children count as photos; any other child of the grid is
                    // skipped.
                    if (grid[0].getChildAt(i) instanceof ImageView) {
                        photos.add((ImageView) grid[0].getChildAt(i));
                    }
                }
            }
            return photos.size() == 2;
        });

        // The first image is the newer photo, so the photo page must open at position 0 of 2, on
        // the album named Camera.
        photos.get(0).performClick();
        Intent photoIntent = shadowOf(page).getNextStartedActivity();
        assertNotNull(photoIntent);
        assertEquals(InternalPhotoPageActivity.class.getName(), photoIntent.getComponent().getClassName());
        assertEquals(0, photoIntent.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_INIT_POSITION, -1));
        assertEquals(2, photoIntent.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_COUNT, -1));
        assertEquals("Camera", photoIntent.getStringExtra(PhotoPageIntent.EXTRA_ALBUM_NAME));
        // The photo page's query gives the album's photos, newest first.
        try (Cursor cursor = page.getContentResolver().query(
                android.net.Uri.parse(photoIntent.getStringExtra(PhotoPageIntent.EXTRA_PHOTO_URI)),
                new String[]{"_id"}, photoIntent.getStringExtra(PhotoPageIntent.EXTRA_PHOTO_SELECTION),
                photoIntent.getStringArrayExtra(PhotoPageIntent.EXTRA_PHOTO_SELECTION_ARGS),
                photoIntent.getStringExtra(PhotoPageIntent.EXTRA_PHOTO_ORDER_BY))) {
            assertNotNull(cursor);
            // Two rows, not three, shows the selection leaves out the Pictures/Other photo.
            assertEquals(2, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(newer, cursor.getLong(0));
            assertTrue(cursor.moveToNext());
            assertEquals(older, cursor.getLong(0));
        }
    }

    @Test
    public void theAllPhotosAlbumOpensEveryPhotoAndItsRecentTab() throws Exception {
        // All Photos covers every folder, so both photos must show in its grid.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Other", "OTHER.jpg", "2023:03:02 03:04:05");
        // The album is built directly and its arguments come from FragmentJumpUtil, so this page
        // opens without going through the albums page.
        Album allPhotos = new Album(Album.ALBUM_ID_ALL_PHOTOS);
        allPhotos.setAlbumName("All");
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        intent.putExtras(FragmentJumpUtil.createAlbumDetailArguments(RuntimeEnvironment.getApplication(),
                allPhotos, 0, false));

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        ViewTestSupport.idleUntil(() -> countPhotos(page.findViewById(R.id.grid)) == 2);

        View recentTab = page.findViewById(R.id.recent_photos_switch);
        recentTab.performClick();
        // The page must hold one fragment whose child manager has the recent fragment with a view
        // whose grid shows both photos; each step is checked before the next, so a missing
        // fragment or view ends the check as false instead of throwing.
        ViewTestSupport.idleUntil(() -> page.getSupportFragmentManager().getFragments().size() == 1
                && page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("RecentDiscoveryFragment") instanceof RecentDiscoveryFragment
                && page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("RecentDiscoveryFragment").getView() != null
                && countPhotos(page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("RecentDiscoveryFragment").getView().findViewById(R.id.grid)) == 2);
    }

    @Test
    public void theAlbumsGridStartsRightBelowTheBar() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        // This intent names the album only by the album_id and album_name extras.
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL).setClass(RuntimeEnvironment.getApplication(),
                AlbumDetailActivity.class).putExtra("album_id", Album.ALBUM_ID_CAMERA).putExtra("album_name", "Camera");

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        ViewTestSupport.idleUntil(() -> countPhotos(page.findViewById(R.id.grid)) == 1);
        // getLocationInWindow fills x then y, so index 1 holds each view's top.
        int[] grid = new int[2];
        int[] bar = new int[2];
        page.findViewById(R.id.grid).getLocationInWindow(grid);
        View barView = page.findViewById(androidx.appcompat.R.id.action_bar_container);
        barView.getLocationInWindow(bar);
        // The grid's top must equal the bar's bottom: for example, a bar at y 0 that is 56 high
        // needs the grid at y 56, with no gap or overlap.
        assertEquals(bar[1] + barView.getHeight(), grid[1]);
    }

    @Test
    public void theScreenshotsAlbumOpensOnItsScreenshots() throws Exception {
        // No photos are scanned; only the album id and the screenshot flag choose what the page
        // shows.
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL).setClass(RuntimeEnvironment.getApplication(),
                AlbumDetailActivity.class).putExtra("album_id", Album.ALBUM_ID_SCREENSHOTS_RECORDERS)
                .putExtra("screenshot_recorder_album", true);

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // One idle lets the page's fragment transactions commit before its fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        com.miui.gallery.ui.AlbumDetailGroupingFragment grouping = null;
        for (androidx.fragment.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.miui.gallery.ui.AlbumDetailGroupingFragment) {
                grouping = (com.miui.gallery.ui.AlbumDetailGroupingFragment) fragment;
            }
        }
        assertNotNull(grouping);
        // The grouping fragment's pager must open on its first tab, item 0.
        assertEquals(0, grouping.mViewPager.getCurrentItem());
    }

    /**
     * A null grid counts as zero, so the count can be polled before the page has laid out its
     * grid.
     */
    private static int countPhotos(RecyclerView grid) {
        int count = 0;
        if (grid != null) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i) instanceof ImageView) {
                    count++;
                }
            }
        }
        return count;
    }
}
