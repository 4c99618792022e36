package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.ui.HomePageFragment;
import com.miui.gallery.ui.SyncStatusTopBar;
import com.miui.gallery.ui.homewidget.HomePageTobBanner;
import com.miui.gallery.widget.recyclerview.FastScrollerBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * The app's start: the launcher opens on the photos page with what the media scanner found, one group a day,
 * newest first; a long press starts the choice mode; an empty library shows the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    private TimeZone mTimeZone;

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(mTimeZone);
        DataLayerTestSupport.awaitWorkThread();
        resetDatabase();
    }

    @Test
    public void startShowsTheScannedPhotosGroupedByDayNewestFirst() throws Exception {
        File camera = camera();
        jpeg(camera, "IMG_old.jpg", "2023:12:31 09:00:00");
        jpeg(camera, "IMG_new_morning.jpg", "2024:01:02 08:00:00");
        jpeg(camera, "IMG_new_evening.jpg", "2024:01:02 20:00:00");
        assertEquals(3, scan(camera));

        HomePageActivity activity = start();

        RecyclerView grid = activity.findViewById(R.id.grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(row instanceof TextView ? "day " + ((TextView) row).getText()
                    : "photo " + ((ImageView) row).getContentDescription().toString().replace('\u202f', ' '));
        }
        assertEquals(5, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("day ") && rows.get(0).contains("January 2, 2024"));
        assertTrue(rows.toString(), rows.get(1).startsWith("photo ") && rows.get(1).contains("8:00 PM"));
        assertTrue(rows.toString(), rows.get(2).startsWith("photo ") && rows.get(2).contains("8:00 AM"));
        assertTrue(rows.toString(), rows.get(3).startsWith("day ") && rows.get(3).contains("December 31, 2023"));
        assertTrue(rows.toString(), rows.get(4).startsWith("photo ") && rows.get(4).contains("9:00 AM"));
    }

    @Test
    public void theFastScrollerMovesThroughALongTimelineAndShowsTheDay() throws Exception {
        File camera = camera();
        for (int day = 1; day <= 30; day++) {
            jpeg(camera, "IMG_" + day + ".jpg", String.format(java.util.Locale.US, "2024:01:%02d 12:00:00", day));
        }
        assertEquals(30, scan(camera));
        HomePageActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.grid);
        FastScrollerBar bar = null;
        ViewGroup page = (ViewGroup) grid.getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof FastScrollerBar) {
                bar = (FastScrollerBar) page.getChildAt(i);
            }
        }
        // The bar shows once the grid holds its rows; it is laid out on the next frame.
        for (int i = 0; i < 50 && (bar.getWidth() == 0 || bar.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());

        // A touch away from the end edge is the grid's; one on the thumb's edge drags to the list's end.
        long now = SystemClock.uptimeMillis();
        assertTrue(!bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        float x = bar.getWidth() - 4;
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0, 0)));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, bar.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(View.VISIBLE, bar.getCapsule().getVisibility());
        assertEquals("January 1, 2024", bar.getCapsule().getText().toString());
        assertEquals(grid.getAdapter().getItemCount() - 1, layout.findLastVisibleItemPosition());

        // Half way down is the middle of the month.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x,
                bar.getThumb().getHeight() / 2f + (bar.getHeight() - bar.getThumb().getHeight()) / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(bar.getCapsule().getText().toString(), bar.getCapsule().getText().toString().matches("January 1[56], 2024"));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, 0, 0));
        assertEquals(View.GONE, bar.getCapsule().getVisibility());
    }

    /**
     * A long press starts the choice mode with the photo chosen and the pager stops swiping; a tap chooses a second
     * photo; delete asks, then the chosen photos go to the trash and the mode ends; back ends a mode too.
     */
    @Test
    public void aLongPressStartsTheChoiceModeWhoseDeleteTrashesTheChosenPhotos() throws Exception {
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File camera = camera();
        for (int day = 1; day <= 3; day++) {
            jpeg(camera, "IMG_" + day + ".jpg", "2024:01:0" + day + " 08:00:00");
            MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(),
                    new File(camera, "IMG_" + day + ".jpg"));
        }
        assertEquals(3, scan(camera));
        HomePageActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.grid);
        HomePageFragment page = FragmentManager.findFragment(grid);
        androidx.viewpager2.widget.OriginalViewPager2 pager = activity.findViewById(R.id.view_pager);

        assertTrue(grid.getChildAt(1).performLongClick());
        assertTrue(page.isInActionMode());
        assertFalse(pager.isUserInputEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        grid.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        ActionBarContextView bar = ViewTestSupport.find(activity.getWindow().getDecorView(),
                v -> v instanceof ActionBarContextView && v.isShown());
        assertEquals("2", bar.getTitle().toString());

        Field mode = HomePageFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        assertTrue(((ActionMode) mode.get(page)).getMenu().performIdentifierAction(R.id.delete, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(() -> !page.isInActionMode() && grid.getChildCount() == 2);
        // the newest two, January 3 and 2
        assertFalse(new File(camera, "IMG_3.jpg").exists() || new File(camera, "IMG_2.jpg").exists());
        assertTrue(new File(camera, "IMG_1.jpg").exists());
        assertTrue(pager.isUserInputEnabled());

        assertTrue(grid.getChildAt(1).performLongClick());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isInActionMode());
        assertFalse(activity.isFinishing());
    }

    /** The "more" button of the photos page opens the home's menu: recently deleted and settings. */
    @Test
    public void theMoreButtonOfThePhotosPageOpensTheMenu() throws Exception {
        HomePageActivity activity = start();
        assertTrue(activity.findViewById(R.id.more).performClick());
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu != null && shadowOf(menu).isShowing());
        assertEquals(activity.getString(R.string.recently_deleted), menu.getMenu().getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.action_settings), menu.getMenu().getItem(1).getTitle().toString());
    }

    /**
     * The pager's sort menu reaches the photos page: the source (camera photos, the default, or all photos),
     * the order (latest shots or latest additions) and the view (by day or compact), each kept.
     */
    @Test
    public void theSortMenuChoicesChangeTheSourceTheOrderAndTheView() throws Exception {
        keptSortChoices(false, 1, 0);
        File camera = camera();
        jpeg(camera, "IMG_1.jpg", "2024:01:02 08:00:00");
        jpeg(camera, "IMG_2.jpg", "2024:01:03 08:00:00");
        assertEquals(2, scan(camera));
        File other = new File(Environment.getExternalStorageDirectory(), "Pictures/Other");
        assertTrue(other.mkdirs());
        jpeg(other, "IMG_other.jpg", "2023:06:01 08:00:00");
        assertEquals(1, scan(other));
        HomePageActivity activity = start();
        com.miui.gallery.ui.HomePageFragment page = (com.miui.gallery.ui.HomePageFragment)
                activity.getHomeContentFragment().mContentAdapter.getFragment(0);

        assertEquals(List.of("day January 3, 2024", "photo", "day January 2, 2024", "photo"), rows(activity));

        page.onActionClick(com.miui.gallery.ui.HomePageFragment.ACTION_SWITCH_SOURCE);
        List<String> allPhotos = List.of("day January 3, 2024", "photo", "day January 2, 2024", "photo", "day June 1, 2023", "photo");
        assertEquals(allPhotos, reloaded(activity, allPhotos));
        assertTrue(com.miui.gallery.preference.GalleryPreferences.HomePage.isHomePageShowAllPhotos());

        // The photo scanned last leads when the latest additions come first.
        page.homeSortChange(0);
        List<String> latestAdded = List.of("day June 1, 2023", "photo", "day January 3, 2024", "photo", "day January 2, 2024", "photo");
        assertEquals(latestAdded, reloaded(activity, latestAdded));

        page.homeViewModeChange(1);
        assertEquals(List.of("photo", "photo", "photo"), reloaded(activity, List.of("photo", "photo", "photo")));
        assertEquals(1, com.miui.gallery.preference.GalleryPreferences.HomePage.getHomePageViewWay());
    }

    /**
     * The sort menu shows the kept choices checked (compact, latest additions first), and its Order and Show
     * headers only open their submenus: the order, the source and the view stay.
     */
    @Test
    public void theSortMenuShowsTheKeptChoicesAndItsSubmenuHeadersChangeNothing() throws Exception {
        keptSortChoices(false, 0, 1);
        HomePageActivity activity = start();
        com.miui.gallery.ui.HomeContentFragment content = activity.getHomeContentFragment();
        assertTrue(content.mActionBarHelper.mSortView.performClick());
        android.view.Menu menu = content.mPopupMenu.getMenu();

        assertTrue(menu.findItem(R.id.compact).isChecked());
        assertFalse(menu.findItem(R.id.divide_column).isChecked());
        android.view.Menu order = menu.findItem(R.id.view_mode).getSubMenu();
        assertTrue(order.getItem(0).isChecked());
        assertFalse(order.getItem(1).isChecked());

        menu.performIdentifierAction(R.id.view_mode, 0);
        menu.performIdentifierAction(R.id.view_sift, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, com.miui.gallery.preference.GalleryPreferences.HomePage.getHomePageSortType());
        assertFalse(com.miui.gallery.preference.GalleryPreferences.HomePage.isHomePageShowAllPhotos());
        assertEquals(1, com.miui.gallery.preference.GalleryPreferences.HomePage.getHomePageViewWay());
    }

    /** The sort menu's kept choices: the source (all photos or the camera's), the order and the view. */
    private static void keptSortChoices(boolean allPhotos, int sortType, int viewWay) {
        com.miui.gallery.preference.GalleryPreferences.HomePage.setHomePageShowAllPhotos(allPhotos);
        com.miui.gallery.preference.GalleryPreferences.HomePage.setHomePageSortType(sortType);
        com.miui.gallery.preference.GalleryPreferences.HomePage.setHomePageViewWay(viewWay);
    }

    /** The rows once the reload on the work thread has reached the grid (up to 5 s), else the rows at the end. */
    private static List<String> reloaded(HomePageActivity activity, List<String> expected) throws InterruptedException {
        List<String> rows = rows(activity);
        for (int i = 0; i < 100 && !rows.equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            rows = rows(activity);
        }
        return rows;
    }

    /** The grid's rows: "day" and its date for a header, "photo" for a photo. */
    private static List<String> rows(HomePageActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(row instanceof TextView ? "day " + ((TextView) row).getText().toString().replaceFirst("^[A-Za-z]+, ", "")
                    : "photo");
        }
        return rows;
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyPage() throws Exception {
        HomePageActivity activity = start();

        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.home_page_empty), empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.grid).getVisibility());
    }

    /**
     * Signed out (no account), the panel above the photos holds the sync bar, which asks to turn the backup on; in a
     * China build no banner joins it, in a global one the Google Photos backup banner (backup off) does, on top, once
     * the page comes back.
     */
    @Test
    public void signedOutTheSyncBarAsksToTurnOnTheBackupAndTheGlobalBuildShowsTheBackupBanner() throws Exception {
        agreedEarlier();
        ActivityController<HomePageActivity> controller = startController();
        HomePageActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ViewGroup panel = activity.findViewById(R.id.panel_bar);
        assertEquals(1, panel.getChildCount());
        SyncStatusTopBar bar = (SyncStatusTopBar) panel.getChildAt(0);
        assertEquals(activity.getString(R.string.sync_off_title), ((TextView) bar.findViewById(R.id.message)).getText().toString());
        ViewGroup detail = bar.findViewById(R.id.detail_container);
        assertEquals(activity.getString(R.string.cloud_action_open), ((TextView) detail.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.right_arrow).getVisibility());

        ShadowSystemProperties.override("ro.product.mod_device", "phone_global");
        try {
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(2, panel.getChildCount());
            View banner = panel.getChildAt(0);
            assertTrue(banner instanceof HomePageTobBanner);
            assertEquals(activity.getString(R.string.google_banner_backup_title), ((TextView) banner.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(R.string.google_banner_backup_right_btn_text), ((TextView) banner.findViewById(R.id.positive_btn)).getText().toString());
            assertEquals(View.GONE, banner.findViewById(R.id.close_btn).getVisibility());
            assertTrue(panel.getChildAt(1) instanceof SyncStatusTopBar);
        } finally {
            ShadowSystemProperties.reset();
        }
    }

    /**
     * "Later" on the backup banner takes it off the panel; it stays away until a day has passed.
     */
    @Test
    public void laterTakesTheBackupBannerAwayForADay() throws Exception {
        agreedEarlier();
        ShadowSystemProperties.override("ro.product.mod_device", "phone_global");
        try {
            ActivityController<HomePageActivity> controller = startController();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            ViewGroup panel = controller.get().findViewById(R.id.panel_bar);
            assertEquals(2, panel.getChildCount());
            assertTrue(panel.getChildAt(0).findViewById(R.id.negative_btn).performClick());
            assertEquals(1, panel.getChildCount());

            // The banner's data is asked for at most once a second.
            Thread.sleep(1000);
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(1, panel.getChildCount());
            // A day later (the banner's last showing moved a day back).
            String shownAt = "GOOGLE_BANNER_SHOW_TIME_BACKUP";
            PreferenceHelper.putLong(shownAt, PreferenceHelper.getLong(shownAt, 0) - 24 * 3600 * 1000L);
            Thread.sleep(1000);
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(2, panel.getChildCount());
        } finally {
            ShadowSystemProperties.reset();
        }
    }

    /** A user who let the gallery post notifications and go online earlier: the agreement check passes at once. */
    private static void agreedEarlier() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
    }

    private static File camera() {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        return camera;
    }

    /** Puts a folder into the gallery through its media scanner, as the system scan does. */
    private static int scan(File folder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        Bundle scanned = app.getContentResolver().call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, folder.getAbsolutePath(), null);
        return scanned.getInt(GalleryMediaScannerProvider.KEY_SCANNED);
    }

    private static HomePageActivity start() throws InterruptedException {
        return startController().get();
    }

    private static ActivityController<HomePageActivity> startController() throws InterruptedException {
        // The user has let the gallery read the photos (the home pager asks for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity activity = controller.get();
        // The pager makes its photos page, which loads its media off the main thread.
        for (int i = 0; i < 40 && (activity.findViewById(R.id.grid) == null
                || activity.findViewById(R.id.grid).getVisibility() == View.GONE
                && activity.findViewById(R.id.empty_view).getVisibility() == View.GONE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One frame lays the loaded rows out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return controller;
    }

    private static void jpeg(File folder, String name, String taken) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
        exif.saveAttributes();
    }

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
