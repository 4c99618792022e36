/*
 * Opens the clear-local-files page for the camera album, which holds two scanned photos. One of
 * them is edited in the database to look synced (server id, serverStatus custom, localFlag 0). The
 * test waits until the grid shows only that photo, selects it, taps the delete-local control and
 * confirms the dialog. It then waits until the file is gone and the grid is empty, and checks that
 * the unsynced photo's file is still there. The activity controller lives in a field so tearDown
 * can run the page down to destroy. The database is reset around each test.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailClearLocalFileActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Clearing an album's local copies: only the media backed up to the cloud are offered, and removing one frees its file. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailClearLocalFileFragmentTest {
    /**
     * Stays null until the test builds the page, in which case tearDown skips the lifecycle calls.
     */
    private ActivityController<AlbumDetailClearLocalFileActivity> mController;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // Runs the activity through pause, stop and destroy before the database is reset under
            // it.
            mController.pause().stop().destroy();
        }
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theBackedUpPhotoIsOfferedAndRemovingItFreesItsLocalCopy() throws Exception {
        File synced = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        File localOnly = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");
        // The row id and album id (localGroupId) are read by file. Both photos were scanned into
        // DCIM/Camera, so one album id covers both.
        long syncedId = Long.parseLong(DataLayerTestSupport.cloudValue(synced, "_id"));
        long albumId = Long.parseLong(DataLayerTestSupport.cloudValue(synced, "localGroupId"));
        ContentValues values = new ContentValues();
        // These three values make this row the backed-up one. The other row keeps what the scan
        // gave it.
        values.put("serverId", "12345");
        values.put("serverStatus", "custom");
        values.put("localFlag", 0);
        // Written straight through the database helper rather than through a content resolver.
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, values, "_id = ?",
                new Object[]{syncedId});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailClearLocalFileActivity.class)
                .putExtra("album_id", albumId).putExtra("album_name", "Camera");
        mController = Robolectric.buildActivity(AlbumDetailClearLocalFileActivity.class, intent).setup();
        Activity page = mController.get();
        GridView grid = page.findViewById(R.id.grid);
        // Waits until the adapter has exactly one item and that item is laid out as a child, so
        // getChildAt(0) below is not null.
        ViewTestSupport.idleUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        // The item id is the synced photo's row id, showing that the local-only photo was left
        // out.
        assertEquals(syncedId, grid.getItemIdAtPosition(0));
        assertEquals("Camera", page.getActionBar().getTitle().toString());

        // Clicks the only child with its row id, selecting the photo the delete then acts on.
        grid.performItemClick(grid.getChildAt(0), 0, syncedId);
        // The delete control is searched for by id across the whole window, not just inside the
        // grid.
        ViewTestSupport.find(page.getWindow().getDecorView(), v -> v.getId() == R.id.delete_local_thumbnail)
                .performClick();
        // Idling lets the confirmation dialog fragment be added before it is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                ((AlbumDetailClearLocalFileActivity) page).getSupportFragmentManager().findFragmentByTag(
                        "AlbumDetailClearLocalFileFragmentDeleteMediaDialogFragment");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // The delete completes asynchronously. The wait ends once the synced file is removed and
        // the grid has refreshed to no items.
        ViewTestSupport.idleUntil(() -> !synced.exists() && grid.getCount() == 0);
        assertTrue(localOnly.exists());
        assertFalse(synced.exists());
    }
}
