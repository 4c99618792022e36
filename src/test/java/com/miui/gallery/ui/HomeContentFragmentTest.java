/*
 * Tests HomeContentFragment, the pager inside HomePageActivity. It writes real JPEG files under
 * external storage and scans them through the gallery's media scanner provider. start grants the
 * media read permissions, builds the activity and lets settle poll until the photos grid has rows.
 * folder, jpeg and scan prepare the files, and resetDatabase closes and clears the GalleryDBHelper
 * singleton by reflection. The tests cover the two pages and the switch between them, a switch
 * during startup, the guide pages after a denied permission, the featured page after a granted one
 * and the one-time sort guide. The default time zone is set to UTC for each test and restored
 * afterwards.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.ui.featured.FeaturedFragment;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.widget.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * The home pager that the launcher hosts: it opens on the photos page and its switch moves to the featured page
 * (the albums, the "more" entrances); without the storage permission the guide pages stand in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentFragmentTest {
    /**
     * The default time zone found before the test, put back in tearDown.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        mTimeZone = TimeZone.getDefault();
        // UTC matches the +00:00 offset that jpeg writes into each file, so the taken times do not
        // shift with the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(mTimeZone);
        // Waits for the data layer's work thread before closing the database, so that queued work
        // does not run against a closed helper.
        DataLayerTestSupport.awaitWorkThread();
        resetDatabase();
    }

    @Test
    public void thePagerOpensOnThePhotosPageAndItsSwitchOpensTheFeaturedPage() throws Exception {
        File camera = folder("DCIM/Camera");
        jpeg(camera, "IMG_1.jpg", "2024:03:01 10:00:00");
        jpeg(camera, "IMG_2.jpg", "2024:03:02 10:00:00");
        // Two photos taken on separate days are scanned before the activity exists, so the photos
        // page has rows to load on start.
        scan(camera);

        HomePageActivity activity = start();
        HomeContentFragment pager = activity.getHomeContentFragment();
        assertNotNull(pager);
        // The pager adds its other pages once the start is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.mViewPager.getCurrentItem());
        // After startup the adapter holds exactly the photos page at index 0 and the featured page
        // at index 1.
        assertEquals(2, pager.mContentAdapter.getItemCount());
        assertTrue(pager.mContentAdapter.getFragment(0) instanceof HomePageFragment);
        assertTrue(pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment);
        assertEquals(4, rows(activity));

        SwitchView switchView = pager.mSwitchView;
        // Child 0 of the switch carries the home page label and is selected on start. Clicking
        // child 1 moves the pager to index 1 and selects that child.
        assertEquals(activity.getString(R.string.home_page_label), ((TextView) switchView.getChildAt(0)).getText().toString());
        assertTrue(switchView.getChildAt(0).isSelected());
        switchView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.mViewPager.getCurrentItem());
        assertTrue(switchView.getChildAt(1).isSelected());

        // The featured page's albums card holds the camera album with its count; a tap opens the album.
        View featured = pager.mContentAdapter.getFragment(1).getView();
        TextView album = null;
        // Polls up to 100 rounds. Each round advances 50 ms of looper time and sleeps 20 ms of
        // real time for background loads, until a shown Camera title with a count sub title
        // exists.
        for (int i = 0; i < 100 && album == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            // The albums section's Camera (the pinned section above it holds the Camera album too, without a count).
            album = ViewTestSupport.find(featured, v -> v.getId() == R.id.album_common_title && v.isShown()
                    && "Camera".contentEquals(((TextView) v).getText())
                    && ((View) v.getParent()).findViewById(R.id.album_common_sub_title) != null);
        }
        assertNotNull(album);
        View item = (View) album.getParent();
        // The sub title holds the album's count, 2 for the two scanned photos.
        assertEquals("2", ((TextView) item.findViewById(R.id.album_common_sub_title)).getText().toString());
        // findText only descends through views that are VISIBLE, so a match also shows that the
        // recently deleted entrance is on screen.
        assertNotNull(findText(featured, R.id.tv_title, activity.getString(R.string.recently_deleted)));
        item.performClick();
        Intent next = null;
        // The album page's start is polled in the same way, because the click's intent may be sent
        // only after queued work runs.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next.getAction());
        // The intent carries the detail action and the album's name as an extra.
        assertEquals("Camera", next.getStringExtra("album_name"));
    }

    /** A switch to the featured page while the pager still holds its stand-in page: the swap waits for the scroll. */
    @Test
    public void switchingBeforeTheFeaturedPageIsInChangesThePagerOutsideItsScrollCallback() throws Exception {
        File camera = folder("DCIM/Camera");
        jpeg(camera, "IMG_1.jpg", "2024:03:01 10:00:00");
        scan(camera);
        // The read permissions are granted before the activity is built, as in start().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // A single idle leaves the pager still in its startup, which is checked before the switch
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        HomeContentFragment pager = activity.getHomeContentFragment();
        assertTrue(pager.mIsInStartup);

        pager.mSwitchView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment);
        // Any RecyclerView log entry that carries a throwable fails the test, with the entry's
        // message as the failure text. Entries without a throwable are allowed.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("RecyclerView")) {
            assertTrue(log.msg, log.throwable == null);
        }
    }

    /**
     * Depth-first search for a TextView with this id and text. A view that is not VISIBLE is
     * skipped along with its whole subtree, and null means no match.
     */
    private static TextView findText(View view, int id, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutTheStoragePermissionTheGuidePagesStandIn() throws Exception {
        // No read permission is granted in this test, so at start the pager's adapter holds no
        // pages.
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeContentFragment pager = activity.getHomeContentFragment();
        assertEquals(0, pager.mContentAdapter.getItemCount());

        // The user declines the permission request.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // One PERMISSION_DENIED entry for each requested permission, delivered back to the
        // activity as the result of its request.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // After the denial, at least two pages come in, the first is a StorageGuideFragment, and
        // no photos grid exists.
        assertTrue(pager.mContentAdapter.getItemCount() >= 2);
        assertTrue(pager.mContentAdapter.getFragment(0) instanceof StorageGuideFragment);
        assertEquals(null, activity.findViewById(R.id.grid));
    }

    /** A first start: the user grants the photo permission at the pager's request; the featured page then comes in. */
    @Test
    public void grantedAtTheRequestThePagerGetsItsFeaturedPage() throws Exception {
        // The controller is kept so that the activity can be paused and resumed after the grant.
        org.robolectric.android.controller.ActivityController<HomePageActivity> controller =
                Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeContentFragment pager = activity.getHomeContentFragment();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permissions are granted in the shadow before the result is delivered, so any check
        // made while handling the result finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every entry reports a
        // grant.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The permission dialog closes: the launcher comes back.
        controller.pause().resume();
        // Polls up to 40 steps of 50 ms looper time for the featured page to appear at index 1.
        for (int i = 0; i < 40 && !(pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(pager.mContentAdapter.getFragment(0) instanceof HomePageFragment);
        assertTrue(pager.mContentAdapter.getFragment(1) instanceof FeaturedFragment);
    }

    /**
     * The item count of the photos grid's adapter. It throws if the grid or its adapter is
     * missing.
     */
    private static int rows(HomePageActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        return grid.getAdapter().getItemCount();
    }

    /**
     * Creates the folder under external storage. mkdirs returns false when the folder already
     * exists, which the isDirectory check accepts.
     */
    private static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        return folder;
    }

    /**
     * Grants the scan permission, then asks the scanner provider through ContentResolver.call to
     * scan the folder's absolute path. The returned bundle must report at least one scanned item.
     */
    private static void scan(File folder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        Bundle scanned = app.getContentResolver().call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, folder.getAbsolutePath(), null);
        assertTrue(scanned.getInt(GalleryMediaScannerProvider.KEY_SCANNED) > 0);
    }

    /** The sort guide by the "more" button shows once in the app's lifetime. */
    @Test
    public void theSortGuideShowsOnce() throws Exception {
        File camera = folder("DCIM/Camera");
        jpeg(camera, "IMG_1.jpg", "2024:03:01 10:00:00");
        scan(camera);
        HomeContentFragment pager = start().getHomeContentFragment();
        // The pinned introduction was seen; the first call of the guide's refresh only configured it.
        com.miui.gallery.preference.GalleryPreferences.Guide.setShouldShowCollectionGuide(false);
        com.miui.gallery.preference.GalleryPreferences.SwitchViewGuide.setConfigured(true);
        pager.getHomePageActionBarHelper().configSwitchViewGuide();
        // Keeps the guide object made by this configuration call. The repeat call below must leave
        // the same instance in place, compared by reference.
        Object shown = pager.mSwitchMenuGuide;
        assertNotNull(shown);
        pager.getHomePageActionBarHelper().configSwitchViewGuide();
        assertTrue(shown == pager.mSwitchMenuGuide);
    }

    /**
     * Grants the media read permissions before building the activity, then lets settle wait for
     * any rows in the photos grid.
     */
    private static HomePageActivity start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle(activity, -1);
        return activity;
    }

    /** Lets the pager make its pages and the photos page load its rows (expected, or any when negative). */
    private static void settle(HomePageActivity activity, int expected) throws InterruptedException {
        // Up to 40 rounds: idle, then look for the grid and its count. A round that finds no match
        // sleeps 50 ms of real time for background loads. When the rounds run out, the method
        // returns without failing, and the final 50 ms idle runs work posted with short delays.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = activity.findViewById(R.id.grid);
            if (grid != null && grid.getAdapter() != null && (expected < 0 ? grid.getAdapter().getItemCount() > 0
                    : grid.getAdapter().getItemCount() == expected)) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Writes a black 16 by 12 RGB JPEG with ImageIO, then stores the given original taken time and
     * a +00:00 offset in its EXIF.
     */
    private static File jpeg(File folder, String name, String taken) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
        exif.saveAttributes();
        return file;
    }

    /**
     * Closes the GalleryDBHelper held in its private static sInstance field, if there is one, and
     * sets the field to null so the closed helper is no longer held there.
     */
    private static void resetDatabase() throws Exception {
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
