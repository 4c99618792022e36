/*
 * Opens a person's page from an intent built by IntentUtil.gotoFaceDetailsPage, after seeding
 * scanned photos and face rows. A plain host activity starts the page, and the test passes the
 * captured intent to Robolectric. waitFor then lets the background loads post back to the main
 * thread. The tests cover the order of the photos, a tap that opens the photo page, a page that
 * closes when no face counts, and removing checked photos in choice mode.
 */
package com.miui.gallery.card.ui.mediaCollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A person's page, opened as the people grid opens it: the photos with the person's faces, newest first, under the
 * person's name; a tap opens the photo page on the tapped photo; a person with no face left that counts closes
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndGroupPageTest {
    /**
     * Each test starts with an empty database and a fresh entity manager, so face rows from
     * earlier tests do not leak in.
     */
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** Lets the page's background loads finish and their results reach the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep plus 50 ms of main-looper time, which is roughly
        // five seconds. It returns quietly on timeout, and the assertions that follow report the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Test
    public void aPersonsPageShowsTheirPhotosNewestFirstAndATapOpensThePhoto() throws Exception {
        File older = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File newer = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        File someoneElse = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        // The first two faces belong to group 100, the person opened below. The third face belongs
        // to group 200, so its photo must stay off the page.
        DataLayerTestSupport.addFace(1, older, 100);
        DataLayerTestSupport.addFace(2, newer, 100);
        DataLayerTestSupport.addFace(3, someoneElse, 200);

        // A bare activity stands in for the people grid, so the intent comes from the same helper
        // the grid uses.
        FragmentActivity grid = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtil.gotoFaceDetailsPage(grid, "5", "s100", "Anna", "100", null, 1, null);
        // The captured intent carries the extras the helper put in; the page is then built from
        // it.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        PeopleAndGroupActivity activity = Robolectric.buildActivity(PeopleAndGroupActivity.class, intent)
                .setup().visible().get();
        PeopleAndGroupFragment page = activity.getCurrentFragment();
        assertNotNull(page);
        waitFor(() -> page.getAdapter().getItemCount() == 2);

        assertEquals(2, page.getAdapter().getItemCount());
        // The photo taken later comes first, although it was scanned second.
        assertEquals(newer.getPath(), page.getAdapter().getItemPath(0));
        assertEquals(older.getPath(), page.getAdapter().getItemPath(1));
        // The title shows the name that was passed to the intent helper.
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.grid);
        // Measured and laid out by hand so that view holders exist for the adapter positions
        // before one is looked up.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the older photo.
        View tile = list.findViewHolderForAdapterPosition(1).itemView;
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a single tap on the tile.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalPhotoPageActivity.class.getName(), photo.getComponent().getClassName());
        // The photo page opens at the tapped index.
        assertEquals(1, photo.getIntExtra("photo_init_position", -1));
    }

    @Test
    public void aPersonWhoseFacesNoLongerCountClosesTheirPage() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        DataLayerTestSupport.addFace(1, photo, 100);
        ContentValues deleted = new ContentValues();
        // Sets faceFlag to 4 on every face of group 100 before the page opens, so no face of the
        // person still counts.
        deleted.put("faceFlag", 4);
        GalleryEntityManager.getInstance().update(FaceInfo.class, deleted, "groupId = ?", new String[]{"100"});

        FragmentActivity grid = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtil.gotoFaceDetailsPage(grid, "5", "s100", "Anna", "100", null, 1, null);
        PeopleAndGroupActivity activity = Robolectric.buildActivity(PeopleAndGroupActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        // The page finishes once its load finds no face that counts.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The adapter stays empty, so the page never showed the removed face's photo.
        assertEquals(0, activity.getCurrentFragment().getAdapter().getItemCount());
    }

    @Test
    public void checkedPhotosRemovedFromThePersonLeaveThePageAndEndTheChoiceMode() throws Exception {
        File older = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File newer = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        DataLayerTestSupport.addFace(1, older, 100);
        DataLayerTestSupport.addFace(2, newer, 100);

        FragmentActivity grid = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IntentUtil.gotoFaceDetailsPage(grid, "5", "s100", "Anna", "100", null, 1, null);
        PeopleAndGroupActivity activity = Robolectric.buildActivity(PeopleAndGroupActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().visible().get();
        PeopleAndGroupFragment page = activity.getCurrentFragment();
        waitFor(() -> page.getAdapter().getItemCount() == 2);

        // The wrapper drives choice mode over the grid; starting it brings up the action mode and
        // its menu.
        EditableListViewWrapper wrapper = page.getEditableWrapper();
        assertTrue(wrapper.startActionMode());
        // Checks position 0, the newer photo.
        wrapper.setItemCheckedState(0, true);
        // The action-mode listener is a private field, so it is read by reflection to reach its
        // menu.
        Field field = EditableListViewWrapper.class.getDeclaredField("mListener");
        field.setAccessible(true);
        PeopleAndGroupActionModeListener listener = (PeopleAndGroupActionModeListener) field.get(wrapper);
        Menu menu = listener.getMActionMode().getMenu();
        // With one item checked, both the remove and the delete actions are enabled.
        assertTrue(menu.findItem(R.id.action_remove_from_face_album).isEnabled());
        assertTrue(menu.findItem(R.id.action_delete).isEnabled());

        // The person picker answers "none": the checked face leaves the person once confirmed.
        new RemoveFromFaceAlbumCallback(page, listener).onGetFolderItem(null);
        // The callback asks for confirmation in a dialog; pressing its positive button carries out
        // the removal.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for two things: the list shrinking to one, and choice mode ending.
        waitFor(() -> page.getAdapter().getItemCount() == 1 && !wrapper.isInActionMode());

        assertEquals(1, page.getAdapter().getItemCount());
        // The older photo is the one left, since the newer one was checked.
        assertEquals(older.getPath(), page.getAdapter().getItemPath(0));
        assertTrue(!wrapper.isInActionMode());
    }
}
