/*
 * Tests the video cast page against a cast service bound in-process. Before each test, the service
 * package is installed and bindService for the client action is mapped to CastServiceStandIn. Each
 * test then idles the main looper so the controller singleton can bind, clicks cast to connect,
 * and drives ProjectVideoActivity: it plays and seeks a video, recreates the page with its item,
 * or shows that the page closes without one. After each test the controller singleton is cleared
 * so the next test builds and binds a fresh one.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.drariro.service.CastServiceStandIn;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.projection.DrariRoCastClientController;
import com.miui.gallery.ui.ProjectVideoFragment;
import com.miui.gallery.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** A video cast to the TV: the cast page starts it on the connected screen, seeks it and ends it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectVideoActivityTest {

    @Before
    public void connectTheStandInScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The controller reads the service package from the package manager, so a package with
        // this name and version code is installed before any binding.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.drariro.service";
        info.setLongVersionCode(13000010L);
        shadowOf(app.getPackageManager()).installPackage(info);
        // Any bindService with this action and package is answered with the given component and
        // binder, so the controller talks to CastServiceStandIn in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drariro.sdk.cast.v2.client").setPackage("com.drariro.service"),
                new ComponentName("com.drariro.service", "com.drariro.service.CastService"),
                new CastServiceStandIn());
    }

    @After
    public void reset() {
        // getInstance keeps the controller in sInstance, so it is cleared here and the next test's
        // getInstance binds anew to that test's service.
        DrariRoCastClientController.sInstance = null;
    }

    @Test
    public void aVideoPlaysOnTheTvAndSeeks() throws Exception {
        DrariRoCastClientController controller = DrariRoCastClientController.getInstance();
        // Idling lets the bind posted by getInstance complete before the cast button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        controller.clickCastButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isConnected());
        // The connected device is the name of the screen that CastServiceStandIn offers.
        assertEquals(CastServiceStandIn.SCREEN.getName(), controller.getConnectedDevice());

        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4");
        assertTrue(video.createNewFile());
        // The page needs only a path, MIME type and duration from the item. The file is created
        // empty so the path exists.
        BaseDataItem item = new BaseDataItem().setFilePath(video.getPath()).setMimeType("video/mp4").setDuration(10);
        FragmentActivity videoPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The helper only records the intent on the source page's shadow. The test then builds the
        // real ProjectVideoActivity from that recorded intent.
        IntentUtil.goToProjectVideoActivity(videoPage, item);
        Intent started = shadowOf(videoPage).getNextStartedActivity();
        ActivityController<ProjectVideoActivity> page = Robolectric.buildActivity(ProjectVideoActivity.class, started).setup();
        // Idling runs the playback start that the page posts during setup, so isPlaying is checked
        // only after it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.isPlaying());
        assertEquals(-1L, controller.mCastDelegate.getDuration());
        ProjectVideoFragment fragment = (ProjectVideoFragment) page.get().getSupportFragmentManager()
                .findFragmentByTag("Cast_ProjectVideoActivity");
        // A seek on the page's fragment goes through to the controller, whose progress then reads
        // exactly 4000.
        fragment.seekTo(4000);
        assertEquals(4000, controller.getProgress());

        // The controller singleton outlives the page, so after the page is destroyed the test
        // stops playback through the controller itself.
        page.pause().stop().destroy();
        controller.stopVideoPlay();
        assertFalse(controller.isPlaying());
        assertEquals(0L, controller.mCastDelegate.getDuration());
    }

    @Test
    public void theVideoPageShowsItsItemAgainAfterTheActivityIsRecreated() throws Exception {
        DrariRoCastClientController controller = DrariRoCastClientController.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        controller.clickCastButton();
        shadowOf(Looper.getMainLooper()).idle();

        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_2.mp4");
        assertTrue(video.createNewFile());
        BaseDataItem item = new BaseDataItem().setFilePath(video.getPath()).setMimeType("video/mp4").setDuration(10);
        // The intent is built directly with the item under the extra that the page reads, which
        // skips the helper used in the first test.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), ProjectVideoActivity.class)
                .putExtra("video_drariro_target", item);
        ActivityController<ProjectVideoActivity> page = Robolectric.buildActivity(ProjectVideoActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate runs the save and restore cycle, so the fragment found by its tag afterwards is
        // the restored one.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        View shown = page.get().getSupportFragmentManager().findFragmentByTag("Cast_ProjectVideoActivity").requireView();
        ArrayList<View> titles = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case. A
        // non-empty list means the restored page still shows the item.
        shown.findViewsWithText(titles, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(titles.isEmpty());
        page.pause().stop().destroy();
    }

    @Test
    public void withoutAnItemThePageCloses() {
        // The intent carries no item extra, so the page finishes during setup.
        ProjectVideoActivity page = Robolectric.buildActivity(ProjectVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectVideoActivity.class)).setup().get();
        assertTrue(page.isFinishing());
    }
}
