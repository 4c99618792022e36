/*
 * Each test starts PickGalleryActivity with a crafted intent, mostly through start, which first
 * grants the media permissions. firstTab then polls until the pager's first grid has children, and
 * cells extracts the media cells from it. Taps on cells or their check boxes, followed by the
 * bottom bar's next_step, drive the pick, and the assertions read the finished activity's result
 * intent. The cover test also feeds that intent to ReplaceAlbumCoverUtils to apply the cover.
 * Teardown posts one task to each of two handlers and waits on a latch of two, so work queued on
 * those threads runs before the database is reset.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.StorageGuideFragment;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The gallery's picker as the gallery's pages start it: the sheet's first tab lists all media newest first; in
 * the albums page's "change cover" pick (one photo, ids wanted) a tap ends the pick and the photo becomes the
 * album's cover; in a multiple pick the cells' check boxes pick, and the bar's next step hands back the files in pick order, through the gallery's open provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PickGalleryActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // the featured tab's preload (work thread) and the home tab's holder cache (UI data thread) end before the
        // database goes and the activity thread with it
        CountDownLatch preloaded = new CountDownLatch(2);
        ThreadManager.getWorkHandler().post(preloaded::countDown);
        ThreadManager.getUIDataHandler().post(preloaded::countDown);
        // Waits at most ten seconds. The await's return value is not checked, so a timeout lets
        // teardown continue.
        preloaded.await(10, TimeUnit.SECONDS);
        DataLayerTestSupport.resetDatabase();
    }

    private static Album camera() {
        // Lists albums from the album repository model, blocking on the first emission, and
        // returns the one with id 1. If none has that id, the test fails with an AssertionError.
        for (Album album : ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)
                .queryAlbums(0).blockingFirst().getResult()) {
            if (album.getAlbumId() == 1L) {
                return album;
            }
        }
        throw new AssertionError("no camera album");
    }

    /** Started by a user who let the gallery read the media. */
    static Activity start(Intent intent) {
        // Grants the image, video and storage write permissions before the build. The last test
        // shows that with images alone the storage guide appears in place of the media.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(PickGalleryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The first tab's grid, once the pager has laid out its pages. */
    static RecyclerView firstTab(Activity activity) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, idling the main looper each round. It fails with an
        // AssertionError once the rounds run out.
        for (int i = 0; i < 200; i++) {
            RecyclerView grid = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.view_pager));
            if (grid != null && grid.getChildCount() > 0) {
                return grid;
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("the first tab shows nothing");
    }

    /** The grid's media cells, in order (the day headers between them left out). */
    static List<MicroThumbGridItem> cells(RecyclerView grid) {
        List<MicroThumbGridItem> cells = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only MicroThumbGridItem children are collected, so an index into the returned list
            // is not a RecyclerView child index.
            if (grid.getChildAt(i) instanceof MicroThumbGridItem) {
                cells.add((MicroThumbGridItem) grid.getChildAt(i));
            }
        }
        return cells;
    }

    @Test
    public void aTapInTheCoverPickMakesThePhotoTheAlbumsCover() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_old.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_new.jpg", "2023:06:07 08:09:10");
        Album camera = camera();
        // Before the pick, the cover is the newest photo, IMG_new.
        assertEquals("IMG_new.jpg", new File(camera.getCoverPath()).getName());

        // the extras that ReplaceAlbumCoverUtils gives its pick
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickGalleryActivity.class);
        // Upper and lower bounds of 1 make a single pick, pick-need-id asks for ids, and album_id
        // names the album whose cover changes.
        intent.putExtra("pick-upper-bound", 1);
        intent.putExtra("pick-lower-bound", 1);
        intent.putExtra("pick-need-id", true);
        intent.putExtra("album_id", camera.getAlbumId());
        Activity activity = start(intent);

        RecyclerView grid = firstTab(activity);
        assertEquals(2, cells(grid).size());
        // Cells run newest first, so index 1 is IMG_old. The tap alone ends the pick.
        cells(grid).get(1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AtomicReference<List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>>> done =
                new AtomicReference<>();
        // Hands the result intent to ReplaceAlbumCoverUtils with the camera album as the only
        // target. done receives the per-album results once the replacement completes.
        ReplaceAlbumCoverUtils.handleReplaceAlbumCoverResult(activity, Collections.singletonList(camera),
                shadowOf(activity).getResultIntent(), done::set);
        // The callback arrives asynchronously, so the test polls up to 200 rounds.
        for (int i = 0; i < 200 && done.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.get().get(0).second.isSuccess());
        // The album is queried again, since the Album object read earlier still holds the old
        // cover path.
        assertEquals("IMG_old.jpg", new File(camera().getCoverPath()).getName());
    }

    @Test
    public void inAMultiplePickTapsCheckAndTheNextStepHandsBackTheFilesInPickOrder() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05");
        File third = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2022:01:02 03:04:05");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickGalleryActivity.class);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Activity activity = start(intent);

        RecyclerView grid = firstTab(activity);
        // a cell's check box picks (a tap on the cell opens the photo page); newest first: IMG_1 is the last
        cells(grid).get(2).getCheckBox().performClick();
        // IMG_1 (index 2) is checked first and IMG_3 (index 0) second, which sets the expected
        // pick order.
        cells(grid).get(0).getCheckBox().performClick();
        ShadowLooper.idleMainLooper();
        // Check boxes only toggle the pick, so the multiple pick stays open until next_step.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.next_step).performClick();
        // The next step finishes asynchronously, so the loop waits up to 300 rounds.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // the gallery's open provider hands the files out, readable by the caller
        Intent result = shadowOf(activity).getResultIntent();
        List<Uri> uris = result.getParcelableArrayListExtra("pick-result-data");
        // The uris follow pick order, IMG_1 then IMG_3. Each is the open provider's raw path
        // followed by the uri-encoded file path, and ClipData carries the same two items.
        assertEquals(Arrays.asList(Uri.parse("content://com.miui.gallery.open/raw/" + Uri.encode(first.getPath())),
                Uri.parse("content://com.miui.gallery.open/raw/" + Uri.encode(third.getPath()))), uris);
        assertEquals(2, result.getClipData().getItemCount());
        // Reading the first uri back through the resolver returns exactly as many bytes as the
        // file's length.
        try (InputStream in = activity.getContentResolver().openInputStream(uris.get(0))) {
            assertEquals(first.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void theWidgetEditorsPickHandsBackTheIdsAndFilesThatTheEditorReads() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05");
        // The intent comes from the widget helper, so its extras are whatever that helper sets.
        Activity activity = start(com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
                .getPickGalleryIntent(RuntimeEnvironment.getApplication()));

        RecyclerView grid = firstTab(activity);
        // IMG_1 (index 1) is checked before IMG_2 (index 0), so the pick order runs oldest first.
        cells(grid).get(1).getCheckBox().performClick();
        cells(grid).get(0).getCheckBox().performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.next_step).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // the editor pairs the ids ("pick_sha1") with the files' uris ("pick-result-data") by position
        Intent result = shadowOf(activity).getResultIntent();
        // pick_sha1 holds "1" then "2" in pick order, lined up with the file uris at the same
        // positions in pick-result-data.
        assertEquals(Arrays.asList("1", "2"), result.getStringArrayListExtra("pick_sha1"));
        assertEquals(Arrays.asList(Uri.parse("content://com.miui.gallery.open/raw/" + Uri.encode(first.getPath())),
                Uri.parse("content://com.miui.gallery.open/raw/" + Uri.encode(second.getPath()))),
                result.getParcelableArrayListExtra("pick-result-data"));
    }

    @Test
    public void theMediaShowInsideTheSheetAboveItsBottomBar() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setClass(RuntimeEnvironment.getApplication(),
                PickGalleryActivity.class).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Activity activity = start(intent);

        RecyclerView grid = firstTab(activity);
        // the pages of the sheet's gallery page stand in the sheet's fragment container
        View container = activity.findViewById(R.id.fragment_container);
        // Checks by identity that the first tab's grid sits somewhere under the fragment
        // container.
        assertTrue(com.miui.gallery.ViewTestSupport.find(container, v -> v == grid) != null);
        // the bottom bar's button is the pick's own (no video editor's "next step")
        assertEquals(activity.getString(R.string.ok),
                ((android.widget.TextView) activity.findViewById(R.id.next_step)).getText().toString());
    }

    @Test
    public void withNoMediaTheSheetShowsTheEmptyPage() throws Exception {
        Activity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setClass(RuntimeEnvironment.getApplication(),
                PickGalleryActivity.class).setType("image/*"));
        // Waits up to 100 rounds for the pager, then up to 200 more for a shown text view carrying
        // the empty-page string.
        for (int i = 0; i < 100 && activity.findViewById(R.id.view_pager) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String empty = activity.getString(R.string.home_page_empty);
        View[] shown = new View[1];
        // isShown needs the view and every ancestor to be visible, so an empty-page text hidden in
        // the layout does not count.
        for (int i = 0; i < 200 && shown[0] == null; i++) {
            shown[0] = com.miui.gallery.ViewTestSupport.find(activity.findViewById(R.id.fragment_container),
                    v -> v instanceof android.widget.TextView && v.isShown()
                            && empty.contentEquals(((android.widget.TextView) v).getText()));
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shown[0] != null);
    }

    @Test
    public void withoutAccessToAllTheMediaThePickerShowsTheStorageGuideInPlaceOfTheMedia() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // photos allowed, videos not
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        FragmentActivity activity = Robolectric.buildActivity(PickGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickGalleryActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        // The storage guide fragment is found under its tag, and no home page fragment is added.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("StorageGuideFragment")
                instanceof StorageGuideFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PickHomePageFragment"));
    }
}
