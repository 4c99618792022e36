/*
 * Drives the picker activity through Robolectric against a reset media database and checks three
 * flows. A single-image pick lists photos by day and returns the tapped photo's content URI. A
 * camera entry forwards the caller's data URI as the capture output and hands it back on success.
 * A multiple pick opens the photo page locked to portrait. Each test scans photos with fixed
 * capture times first and then polls the main looper, because the grid fills in from background
 * loading.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.widget.recyclerview.grouped.GroupedItemWrapperAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Another app's pick from the picker's home page: the media newest first, a group a day (PickerHomePageAdapter2
 * under PickableBaseTimeLineAdapterWrapper2), and a tap hands the chosen photo back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickHomePageFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The database is wiped before each test so that photos scanned by one test never show up
        // in another test's grid counts.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // One countdown is posted to the work handler and one to the UI-data handler, and the test
        // awaits both, so tasks queued earlier on those handlers have run before the reset below;
        // the wait gives up after ten seconds instead of hanging.
        CountDownLatch idle = new CountDownLatch(2);
        ThreadManager.getWorkHandler().post(idle::countDown);
        ThreadManager.getUIDataHandler().post(idle::countDown);
        idle.await(10, TimeUnit.SECONDS);
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void anotherAppsPickListsThePhotosByDayAndATapHandsTheChosenOneBack() throws Exception {
        // Two photos fall on 2021-03-04 and one on 2022-05-06, so the newest-first timeline has
        // two day groups: 2022 with one photo and 2021 with two.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2021:03:04 08:00:00");
        File chosen = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2021:03:04 09:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2022:05:06 10:00:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        pick.setClass(RuntimeEnvironment.getApplication(), PickGalleryActivity.class);
        Activity activity = Robolectric.buildActivity(PickGalleryActivity.class, pick).setup().get();

        RecyclerView grid = null;
        // Polls up to 300 times, 10 ms apart (about 3 s), running pending main-looper work and
        // looking the list up again inside the view pager each round, until the list shows all
        // three photo cells.
        for (int i = 0; i < 300 && (grid == null || PickGalleryActivityTest.cells(grid).size() < 3); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            grid = PickAlbumDetailActivityTest.findList(activity.findViewById(com.miui.gallery.R.id.view_pager));
        }
        // two days: a header, the newest day's photo; a header, the older day's two photos
        GroupedItemWrapperAdapter days = (GroupedItemWrapperAdapter) grid.getAdapter();
        assertEquals(5, days.getItemCount());
        // isGroupPosition is true at header positions, here 0 for the 2022 day and 2 for the 2021
        // day.
        assertTrue(days.isGroupPosition(0));
        assertTrue(days.isGroupPosition(2));
        List<MicroThumbGridItem> cells = PickGalleryActivityTest.cells(grid);
        // cells returns only the photo cells, so the headers are not counted.
        assertEquals(3, cells.size());

        // Cell 1 is the first photo of the older day; newest first, 09:00 sorts before 08:00
        // there, so this is IMG_2, the file held in chosen.
        cells.get(1).performClick();
        // Waits up to about 3 s for the activity to finish once it has set its result.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        // The expected URI puts the Uri-encoded file path under the raw path of the open
        // authority, so the path's slashes appear as %2F.
        assertEquals(Uri.parse("content://com.miui.gallery.open/raw/" + Uri.encode(chosen.getPath())), uri);
    }
    @Test
    public void theCameraEntryWritesANewPhotoIntoTheCallersUri() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2021:03:04 08:00:00");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        // The caller's own URI goes in as the pick intent's data, together with the image type and
        // the camera-entry extra.
        Uri output = Uri.parse("content://com.example.notes/photo/1");
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(output, "image/*")
                .putExtra("extra_pick_show_camera_entry", true);
        pick.setClass(RuntimeEnvironment.getApplication(), PickGalleryActivity.class);
        Activity activity = Robolectric.buildActivity(PickGalleryActivity.class, pick).setup().get();

        RecyclerView grid = null;
        // Waits for two cells this time: the camera entry and the single scanned photo.
        for (int i = 0; i < 300 && (grid == null || PickGalleryActivityTest.cells(grid).size() < 2); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            grid = PickAlbumDetailActivityTest.findList(activity.findViewById(com.miui.gallery.R.id.view_pager));
        }
        // the entry comes first, then the photo
        PickGalleryActivityTest.cells(grid).get(0).performClick();
        // The capture intent is started for a result, so it is read from Robolectric's queue of
        // started-for-result activities.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(output, camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));

        // Replaying RESULT_OK with no data intent is enough for the activity to finish and return
        // the caller's output URI as its result data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void inAMultiplePickATapOpensThePhotoPageHeldInPortrait() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2021:03:04 08:00:00");
        // In this intent EXTRA_ALLOW_MULTIPLE is set but there is no pick action and no type;
        // start and firstTab come from PickGalleryActivityTest.
        Activity picker = PickGalleryActivityTest.start(new Intent(RuntimeEnvironment.getApplication(),
                PickGalleryActivity.class).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        PickGalleryActivityTest.cells(PickGalleryActivityTest.firstTab(picker)).get(0).performClick();
        // In a multiple pick the tap starts a plain activity, not one for result.
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(InternalPhotoPageActivity.class.getName(), opened.getComponent().getClassName());

        // The photo page is built from the exact intent the picker started, so the extras the
        // picker put in decide the orientation checked below.
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, opened).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // Besides the activity's requested orientation, the fragment's orientation controller must
        // also report a lock.
        assertTrue(fragment.getOrientationController().isOrientationLocked());
    }
}
