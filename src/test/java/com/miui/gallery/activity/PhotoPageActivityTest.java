/*
 * Exercises the photo page activities against a scanned database and Robolectric's shadows. A page
 * is opened in one of three ways: from the home grid's thumbnail click, from a gallery media
 * intent through open(), or from a view intent into ExternalPhotoPageActivity. Each test then
 * waits with ViewTestSupport.idleUntil until the fragment tagged PhotoPageFragment has loaded its
 * items. Tests check the current path, touch handling on PhotoView, the menu items offered, and
 * what each item does: intents started for other apps registered on the shadow package manager,
 * rows changed through the content resolver, and files moved or copied on disk.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.util.StorageUtils;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * The photo page as the program reaches it: a tap on a thumbnail of the home grid opens it on that photo with the
 * grid's photos in the grid's order; another app's view intent opens its file; a file that is not there shows the
 * page's error state; the menu is the one that the filters offer for the entry, and its items act on the file and
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The page's purchase receiver is kept by a singleton: let go of it with the test's pages.
        com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(RuntimeEnvironment.getApplication());
        // Waits for background work started by this test's pages before the reset, so late writes
        // don't land in the next test's database.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aTapOnAHomeThumbnailOpensThatPhotoAndASwipeShowsTheNext() throws Exception {
        // Three photos with different capture times. The newest is expected first, so the first
        // thumbnail opens it and the next page is the middle one.
        File newest = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2024:03:03 10:00:00");
        File middle = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:03:02 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        // Granted before the home page is built, so it has them from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Idles until the grid has bound at least one micro_thumb cell; findViewById then returns
        // the first such cell in tree order.
        ViewTestSupport.idleUntil(() -> {
            RecyclerView grid = home.findViewById(R.id.grid);
            return grid != null && grid.findViewById(R.id.micro_thumb) != null;
        });
        RecyclerView grid = home.findViewById(R.id.grid);
        grid.findViewById(R.id.micro_thumb).performClick();

        // The click only records the start. The page is built from that intent, so it receives the
        // grid's position and order.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(InternalPhotoPageActivity.class.getName(), started.getComponent().getClassName());
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, started).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        assertNotNull(fragment);
        // All three photos must reach the fragment, showing that the page got the grid's whole set
        // and not just the tapped photo.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 3);
        assertEquals(newest.getPath(), fragment.getCurrentPhotoPath());
        assertEquals(newest.getPath(), page.getPathByAIAction());

        ViewPager pager = page.findViewById(R.id.photo_pager);
        // Moves one page forward through the pager rather than with a swipe gesture; idling the
        // main looper delivers the page change.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(middle.getPath(), fragment.getCurrentPhotoPath());
        assertNotNull(fragment.getPhotoView());
    }

    @Test
    public void aDoubleTapZoomsThePhotoADragMovesItAndATapHidesTheBars() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        // open() starts the internal page on the gallery media uri; with one photo scanned, that
        // photo is the only item.
        PhotoPageFragment fragment = open(new Intent().setData(GalleryContract.Media.URI));
        // Waits for both a drawable and a laid-out width, because the display rect and scale read
        // below depend on them.
        ViewTestSupport.idleUntil(() -> fragment.getPhotoView() != null && fragment.getPhotoView().getDrawable() != null
                && fragment.getPhotoView().getWidth() > 0);
        PhotoView photo = fragment.getPhotoView();
        assertTrue(fragment.getPageItem() instanceof PhotoPageImageItem);
        // An image item must not host a video view.
        assertTrue(ViewTestSupport.find(fragment.getView(), v -> v instanceof GalleryVideoView) == null);
        RectF fitted = photo.getDisplayRect();
        // Fitted to width: the displayed rect is as wide as the view, within 1 pixel.
        assertEquals(photo.getWidth(), fitted.width(), 1f);

        // All events derive from one base time, so their spacing decides the gestures. Two taps
        // 100 ms apart form a double tap, and the drag and the single tap start 1 s and 2 s later
        // as separate gestures.
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        touch(photo, t, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 10, MotionEvent.ACTION_UP, x, y);
        touch(photo, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 110, MotionEvent.ACTION_UP, x, y);
        // A double tap from fitted scale lands on 2.5x, and the displayed width grows by the same
        // factor.
        assertEquals(2.5f, photo.getScale(), 0.01f);
        assertEquals(fitted.width() * 2.5f, photo.getDisplayRect().width(), 1f);
        // The zoomed photo covers the view and moves with a drag, no further than its edge.
        float left = photo.getDisplayRect().left;
        // Drags right by 100 px in two moves. The zoomed image overflows the view, so its left
        // edge starts negative and moves right, but must stay at or below 0.
        touch(photo, t + 1000, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 1020, MotionEvent.ACTION_MOVE, x + 60, y);
        touch(photo, t + 1040, MotionEvent.ACTION_MOVE, x + 100, y);
        assertTrue(photo.getAttacher().isSlipping());
        assertTrue(photo.getDisplayRect().left > left && photo.getDisplayRect().left <= 0);
        touch(photo, t + 1060, MotionEvent.ACTION_UP, x + 100, y);
        // Lifting the finger ends the slipping state.
        assertFalse(photo.getAttacher().isSlipping());

        // A single tap hides the bars.
        View bottomBar = fragment.getView().findViewWithTag("bottom_bar");
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        touch(photo, t + 2000, MotionEvent.ACTION_DOWN, x, y);
        touch(photo, t + 2010, MotionEvent.ACTION_UP, x, y);
        // Advances the main looper clock by 500 ms so that delayed tap handling and the hiding of
        // the bars run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void theWatermarkHandsThePhotoToTheMediaEditor() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        // The gallery row id read from the cloud table, which the editor's data uri must end with.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // Registers an editor activity with an ACTION_EDIT image filter, so the watermark item is
        // offered and its intent has a target.
        android.content.ComponentName editor = new android.content.ComponentName("com.miui.mediaeditor", "com.miui.mediaeditor.Editor");
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(editor);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(editor, filter);
        PhotoPageFragment fragment = open(new Intent().setData(GalleryContract.Media.URI));
        ViewTestSupport.idleUntil(() -> fragment.getPhotoView() != null);
        assertTrue(fragment.getMoreItems().contains(MenuItemType.WATERMARK));

        // A null view is passed, and the fragment still starts the edit intent with the watermark
        // function and the row's content uri.
        fragment.onMenuItemClick(MenuItemType.WATERMARK, null);
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals("com.miui.mediaeditor", started.getPackage());
        assertEquals("watermark", started.getStringExtra("function"));
        assertEquals(android.content.ContentUris.withAppendedId(GalleryContract.Media.URI, id), started.getData());
        // The AI action's privacy watermark goes the same way.
        assertEquals(0, ((PhotoPageActivity) fragment.requireActivity()).privacyWatermarkAIAction());
        assertEquals("watermark", shadowOf(fragment.requireActivity()).getNextStartedActivity().getStringExtra("function"));
    }

    @Test
    public void videoToLiveAsksTheMediaEditorForItsFunction() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers the editor's FUNCTION action without a data type, so an intent with no data
        // resolves to it.
        android.content.ComponentName editor = new android.content.ComponentName("com.miui.mediaeditor", "com.miui.mediaeditor.Function");
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(editor);
        android.content.IntentFilter filter = new android.content.IntentFilter("com.miui.mediaeditor.action.FUNCTION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(editor, filter);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        assertTrue(fragment.getMoreItems().contains(MenuItemType.VIDEO_TO_LIVE));

        fragment.onMenuItemClick(MenuItemType.VIDEO_TO_LIVE, null);
        // The editor has no video-to-live library yet: it is asked to load it.
        ViewTestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.miui.mediaeditor", started.getPackage());
        assertEquals("video2Live", started.getStringExtra("function"));
    }

    @Test
    public void aVideoIsHandedToTheSystemsSetAsForTheWallpaper() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers an ACTION_ATTACH_DATA handler for video types, so the set-as item is offered
        // and the chooser has a target.
        android.content.ComponentName wallpaper = new android.content.ComponentName("wallpaper.app", "wallpaper.app.SetAs");
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(wallpaper);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(wallpaper, filter);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        assertTrue(fragment.getMoreItems().contains(MenuItemType.SET_VIDEO_WALLPAPER));

        fragment.onMenuItemClick(MenuItemType.SET_VIDEO_WALLPAPER, null);
        // The page starts a chooser, and the set-as intent is its EXTRA_INTENT. That intent
        // carries video/mp4 and a uri whose last path segment is the whole file path.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("video/mp4", setAs.getType());
        assertEquals(video.getPath(), setAs.getData().getLastPathSegment());
    }

    @Test
    public void restoreOriginalGoesToTheMediaEditorUnlessTheRowIsInRecovery() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        android.content.ComponentName editor = new android.content.ComponentName("com.miui.mediaeditor", "com.miui.mediaeditor.Function");
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(editor);
        // The editor filter takes image types, so the restore intent for the scanned photo
        // resolves to it.
        android.content.IntentFilter filter = new android.content.IntentFilter("com.miui.mediaeditor.action.FUNCTION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(editor, filter);
        PhotoPageFragment fragment = open(new Intent().setData(GalleryContract.Media.URI));
        // Clicked without first checking the menu: with the filter in place, the fragment starts
        // the editor with the restore function.
        fragment.onMenuItemClick(MenuItemType.RESTORE_ORIGIN_IMAGE, null);
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals("restoreOriginImage", started.getStringExtra("function"));

        // Marks the photo's cloud row with serverStatus "recovery"; a freshly opened page then
        // starts nothing for the same item.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("serverStatus", "recovery");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{photo.getPath()});
        PhotoPageFragment recovering = open(new Intent().setData(GalleryContract.Media.URI));
        recovering.onMenuItemClick(MenuItemType.RESTORE_ORIGIN_IMAGE, null);
        assertTrue(shadowOf(recovering.requireActivity()).getNextStartedActivity() == null);
    }

    /**
     * Sends one single-pointer event at (x, y), using time as both down time and event time, then
     * recycles it. Gesture timing comes only from the spacing of the times passed in.
     */
    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void anotherAppsViewIntentOpensItsFile() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Download", "shared.jpg", "2024:03:01 10:00:00");
        // setPackage restricts resolution to this app, so the assertion shows its manifest sends
        // ACTION_VIEW for jpeg file uris to ExternalPhotoPageActivity.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg");
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ExternalPhotoPageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        assertEquals(photo.getPath(), fragment.getCurrentPhotoPath());
        // The page title is the file's name.
        assertEquals("shared.jpg", page.getTitle().toString());
    }

    @Test
    public void favoriteOnAnotherAppsViewOfAGalleryPhotoMarksTheGallerysRow() throws Exception {
        // Registers MediaStoreTestProvider under the media store authority, so the view intent can
        // carry a media store uri for the scanned file.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        Uri shared = MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg")).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        assertEquals("IMG_1.jpg", page.getTitle().toString()); // the media store's display name

        // Favoriting from the external page must update the gallery row found by local path,
        // setting alias_is_favorite to 1.
        fragment.getView().findViewById(R.id.action_favorite).performClick();
        // the gallery's favourites hold its row
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"alias_is_favorite"}, "localFile = ?",
                new String[]{photo.getPath()}, null)) {
            assertTrue(row != null && row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }

    @Test
    public void aVideoPlaysInThePage() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        // The video view appears after loading, and it must hold the file uri given in the intent.
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(page.getWindow().getDecorView(),
                v -> v instanceof GalleryVideoView) != null);
        GalleryVideoView videoView = ViewTestSupport.find(page.getWindow().getDecorView(), v -> v instanceof GalleryVideoView);
        assertEquals(Uri.fromFile(video), videoView.getUri());
    }

    @Test
    public void aFileThatIsNotThereShowsTheErrorState() throws Exception {
        // A path with no file behind it: the empty view becomes visible, the pager is hidden and
        // the AI action gets no path.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard/none.jpg")), "image/jpeg");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        ViewTestSupport.idleUntil(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.photo_pager).getVisibility());
        assertTrue(page.getPathByAIAction() == null);
    }

    @Test
    public void theMenuFollowsTheEntryAndItsItemsWorkOnTheFileAndRows() throws Exception {
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        File newest = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:03:02 10:00:00");
        MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), newest);
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // Gives the older photo's cloud row a slash-separated location; the details are expected
        // to list its parts comma-separated after a colon.
        android.content.ContentValues place = new android.content.ContentValues();
        place.put("location", "中国/广东省/深圳市/南山区//");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, place,
                "_id = ?", new String[]{String.valueOf(id)});
        PhotoPageFragment gallery = open(new Intent().setData(GalleryContract.Media.URI));
        // Bar items for a gallery photo, in bar order; rename is offered in the more menu instead.
        assertEquals(Arrays.asList(MenuItemType.SEND, MenuItemType.FAVORITE, MenuItemType.EDIT, MenuItemType.DELETE,
                MenuItemType.MORE), gallery.getMenuManager().getShownItems(true));
        assertTrue(gallery.getMoreItems().contains(MenuItemType.PHOTO_RENAME));
        // Another app's file can't be renamed from the page (the external entry's filter).
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        PhotoPageFragment external = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> external.getCount() == 1);
        assertFalse(external.getMoreItems().contains(MenuItemType.PHOTO_RENAME));

        // The newest photo goes to the trash; the page shows the one left.
        assertEquals(newest.getPath(), gallery.getCurrentPhotoPath());
        // The newest photo is current first. Delete asks for confirmation, and pressing the
        // positive button removes the file from disk, leaving one item with the older photo
        // current.
        gallery.getView().findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(() -> gallery.getCount() == 1);
        assertFalse(newest.exists());
        assertEquals(photo.getPath(), gallery.getCurrentPhotoPath());

        // Favorite records the row id as a favorite in MediaManager.
        gallery.getView().findViewById(R.id.action_favorite).performClick();
        assertTrue(MediaManager.getInstance().isFavorite(id));
        // The details for the current item must hold the 16 x 12 size, the full path and the
        // formatted location.
        String details = String.join("\n", gallery.getDetails(gallery.getCurrentItem()));
        assertTrue(details, details.contains("16 x 12") && details.contains(photo.getPath())
                && details.contains(": 中国, 广东省, 深圳市, 南山区"));

        // rename takes the base name and keeps the .jpg extension; the file is moved on disk and
        // the cloud row's fileName follows the new name.
        File renamed = new File(photo.getParentFile(), "Renamed.jpg");
        assertTrue(gallery.rename(gallery.getCurrentItem(), "Renamed"));
        assertTrue(renamed.isFile() && !photo.exists());
        assertEquals(renamed.getName(), DataLayerTestSupport.cloudValue(renamed, "fileName"));
    }

    @Test
    public void theMenuPreLoadMakesTheBarsDelegatesForTheItem() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment gallery = open(new Intent().setData(GalleryContract.Media.URI));
        // getMenuDelegates builds the current item's delegates keyed by menu id; only the key set
        // is compared, not the order.
        java.util.LinkedHashMap<Integer, com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate> delegates =
                gallery.getMenuDelegates();
        // A photo of the gallery's rows: the bar's items stay in the bar; no trash or shared album items.
        assertEquals(new java.util.HashSet<>(Arrays.asList(R.id.action_send, R.id.action_favorite, R.id.action_edit,
                R.id.action_delete, R.id.action_more)), delegates.keySet());
        // Every delegate must report supported, visible and resident.
        for (com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate delegate : delegates.values()) {
            com.miui.gallery.ui.photoPage.bars.menuitem.AbstractMenuItemDelegate item =
                    (com.miui.gallery.ui.photoPage.bars.menuitem.AbstractMenuItemDelegate) delegate;
            assertTrue(item.isSupport() && item.isVisible() && item.isResident());
        }
        // A delegate's title comes from the string resource of its action.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_edit),
                delegates.get(R.id.action_edit).getTitle());
    }

    @Test
    public void saveCopiesAnotherAppsFileIntoTheCameraFolder() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Download", "shared.jpg", "2024:03:01 10:00:00");
        // The provider reads its file from a static field, set here before Robolectric creates the
        // provider.
        SharedPhotoProvider.sFile = photo;
        Robolectric.setupContentProvider(SharedPhotoProvider.class, "shared.photos");
        // A content uri with no file path behind it, so the page can read the photo only through
        // the provider's file descriptor.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://shared.photos/1"), "image/jpeg");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        // Another app's uri with no file offers save.
        assertTrue(fragment.getMenuManager().getShownItems(true).contains(MenuItemType.SAVE));
        // The copy lands in the camera folder of the prior storage under the provider's display
        // name. It is checked for size and for its scanned row once a dialog has appeared.
        fragment.getView().findViewById(R.id.action_save).performClick();
        File copy = new File(StorageUtils.getPathInPriorStorage(StorageUtils.LEAF_CAMERA_FILE_PATH), "shared.jpg");
        ViewTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(copy.isFile() && copy.length() == photo.length());
        assertEquals("shared.jpg", DataLayerTestSupport.cloudValue(copy, "fileName"));
    }

    /** Another app's provider: one row by its display name, read through a file descriptor (no file path). */
    public static class SharedPhotoProvider extends android.content.ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; the test assigns it before
         * registering the provider.
         */
        static File sFile;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[]{sFile.getName(), sFile.length()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(sFile, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a new internal page from the intent, finds the fragment by its tag and idles until it
     * has at least one item, so callers start from a loaded page. Each call creates a separate
     * activity.
     */
    private static PhotoPageFragment open(Intent intent) throws Exception {
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, intent).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0);
        return fragment;
    }
}
