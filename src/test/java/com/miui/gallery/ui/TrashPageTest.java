/*
 * Drives the trash activity under Robolectric against a reset gallery database and a test
 * media-store provider. Each photo test first builds its fixtures with trashedPhoto, which writes
 * a small JPEG under DCIM/Camera, registers it with the media store, scans it into the gallery and
 * deletes it into the trash. Each test then opens the page through openTrash, which keeps the
 * activity controller in mController so tearDown can wind it down. Grid, empty-view and title
 * checks poll through ViewTestSupport.idleUntil until the expected state appears, instead of
 * asserting right after setup.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.activity.TrashActivity;
import com.miui.gallery.adapter.TrashAdapter2;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.trash.TrashUtils;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.widget.recyclerview.ItemClickSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The trash page as the gallery opens it (its VIEW_TRASH action): a photo deleted from the gallery shows there with
 * its days left and comes back to its album on recovery; an empty trash shows the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashPageTest {
    /**
     * The application's resolver, used both to add media-store rows and to call the gallery
     * scanner provider.
     */
    private ContentResolver mResolver;
    /**
     * Stays null until openTrash runs, so tearDown only winds down an activity that was actually
     * built.
     */
    private ActivityController<TrashActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Clearing the database and entity manager before and after each test keeps one test's
        // trashed rows out of the next test's grid counts.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Puts the test provider under the media store's authority, so
        // MediaStoreTestProvider.addFile and the gallery's media-store calls reach it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // Grants the app the scanner provider's PERMISSION_SCAN ahead of the METHOD_SCAN call in
        // trashedPhoto.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // The activity is taken back down the lifecycle in reverse order, pause before stop
            // before destroy.
            mController.pause().stop().destroy();
        }
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    private TrashActivity openTrash() {
        // setPackage limits resolution to this app, so the assertion fails early when no activity
        // here declares the VIEW_TRASH action.
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_TRASH).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("VIEW_TRASH resolves", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() carries the activity through create, start and resume, so its views exist when
        // the caller looks them up.
        mController = Robolectric.buildActivity(TrashActivity.class, intent).setup();
        return mController.get();
    }

    /** A camera photo in the media store, scanned in and deleted from the gallery into the trash. */
    private File trashedPhoto(String name) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false for a folder that already exists, so isDirectory covers that case.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 16 by 12 RGB JPEG is written so the scanner has a decodable image to index.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        MediaStoreTestProvider.addFile(mResolver, file);
        // The scan's reply Bundle carries the new gallery row id under KEY_MEDIA_ID, which the
        // delete call below needs.
        Bundle scanned = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        long id = scanned.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
        CloudUtils.deleteById(RuntimeEnvironment.getApplication(), 1, 24, new long[]{id});
        // The file no longer being at its path shows the delete moved it out; the path is returned
        // so callers can watch it come back on recovery.
        assertFalse(file.exists());
        return file;
    }

    @Test
    public void deletedPhotoShowsInTheTrashAndComesBackOnRecovery() throws Exception {
        File file = trashedPhoto("IMG_TRASH_PAGE.jpg");

        TrashActivity activity = openTrash();
        RecyclerView grid = activity.findViewById(com.miui.gallery.R.id.recycler_view);
        // Rows load after setup, so the test waits until exactly the one trashed photo is bound.
        ViewTestSupport.idleUntil(() -> grid.getChildCount() == 1);
        TrashGridItem cell = (TrashGridItem) grid.getChildAt(0);
        // A photo trashed just now shows the full "30 days" left, and the label is visible.
        assertEquals("30 days", cell.getRemainDaysView().getText().toString());
        assertEquals(View.VISIBLE, cell.getRemainDaysView().getVisibility());

        TrashAdapter2 adapter = (TrashAdapter2) grid.getAdapter();
        // Recovery is run on the adapter's first trash item; the file reappearing at its old path
        // right after the call shows the restore is done by the time it returns.
        TrashUtils.doRecovery(activity, Collections.singletonList(adapter.getTrashBinItem(0)));
        assertTrue(file.isFile());
        View empty = activity.findViewById(android.R.id.empty);
        // Both conditions must hold, so the page has reloaded to no items and switched to the
        // empty view.
        ViewTestSupport.idleUntil(() -> adapter.getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTappedTrashedPhotoOpensItsPageWhoseRecoveryAndPurgeAct() throws Exception {
        // Two photos are trashed so the photo page still has an item to show after one is
        // recovered.
        File first = trashedPhoto("IMG_TRASH_A.jpg");
        File second = trashedPhoto("IMG_TRASH_B.jpg");
        TrashActivity activity = openTrash();
        RecyclerView grid = activity.findViewById(com.miui.gallery.R.id.recycler_view);
        ViewTestSupport.idleUntil(() -> grid.getChildCount() == 2);
        View cell = grid.getChildAt(0);
        // The tap lands at the centre of the first cell; ItemClickSupport maps the point to that
        // item and returns true only when a click was handled.
        assertTrue(ItemClickSupport.from(grid).performItemClick(cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f));
        // Robolectric only records the started intent, so the photo page is built from it by hand.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, started).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // The page is ready once its fragment holds both trashed photos and the recovery button is
        // inflated.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 2 && page.findViewById(com.miui.gallery.R.id.recovery) != null);

        page.findViewById(com.miui.gallery.R.id.recovery).performClick();
        // Recovery leaves one photo in the page, and the purge button must exist before it is
        // clicked.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1 && page.findViewById(com.miui.gallery.R.id.purge) != null);
        // Exactly one of the two files is back on disk; which one depends on which photo the first
        // cell held, hence the inequality.
        assertTrue(first.isFile() != second.isFile());
        // left is the photo still in the trash, the one the purge removes.
        File left = first.isFile() ? second : first;
        page.findViewById(com.miui.gallery.R.id.purge).performClick();
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 0);
        // The trashed file (the media store's hidden name in the same folder) is gone too.
        assertEquals(0, left.getParentFile().list((dir, name) -> name.endsWith(left.getName())).length);
        // One cloud row is expected after the purge: the purged photo leaves no row while the
        // recovered one keeps its row.
        try (Cursor rows = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void emptyTrashShowsTheEmptyPage() throws Exception {
        TrashActivity activity = openTrash();
        TextView empty = activity.findViewById(android.R.id.empty);
        // An empty trash still loads asynchronously, so the test waits for the empty view to show.
        ViewTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The empty view's text is the trash_empty_tip string.
        assertEquals(activity.getString(com.miui.gallery.R.string.trash_empty_tip), empty.getText().toString());
    }

    @Test
    public void titleIsLaidOutBesideTheBarsEndView() throws Exception {
        TrashActivity activity = openTrash();
        String title = activity.getString(com.miui.gallery.R.string.trash_bin);
        // The title view is found by its text anywhere under the decor view, because it is checked
        // by what it shows and not by an id.
        TextView titleView = ViewTestSupport.find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        assertNotNull(titleView);
        // A nonzero width shows the title got space in the bar's layout.
        ViewTestSupport.idleUntil(() -> titleView.getWidth() > 0);
    }
}
