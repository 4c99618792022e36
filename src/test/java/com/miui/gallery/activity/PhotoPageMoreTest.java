/*
 * Opens the internal photo page on the newest scanned photo and drives its menu actions through
 * the dialogs they raise. Add to album starts from onMenuItemClick, and the album is picked in the
 * chooser's list. The copy or move is then confirmed by polling the database through count(). The
 * chooser's last entry moves the photo to the secret album after a confirmation dialog. A delete
 * of a file the test media store doesn't hold ends in a failure toast, with the file and the item
 * left in place.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The photo page's "more" offers the items whose delegates the page holds: add to album copies the photo into the
 * album picked, its private album entry into the secret album. A delete that deletes nothing tells the user it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageMoreTest {

    @Before
    public void setUp() throws Exception {
        // Each test scans its own photos, so it starts from an empty database.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The cloud space helper is one shared instance, so its purchase receiver is unregistered
        // here to keep the registration from outliving the test's activity.
        com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(RuntimeEnvironment.getApplication());
        // Background work is awaited before the reset so none of it writes into the next test's
        // database.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void addToAlbumFromMoreCopiesThePhotoIntoTheAlbumPicked() throws Exception {
        // Registers a test provider under the media store authority for the copy to work against.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File inOther = DataLayerTestSupport.scanPhoto("Pictures/Other", "OTHER.jpg", "2024:03:01 10:00:00");
        // This photo is a day newer than OTHER.jpg, so it is the one the page opens on.
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:02 10:00:00");
        // The album id of Pictures/Other, read from the scanned row.
        String other = DataLayerTestSupport.cloudValue(inOther, "localGroupId");
        PhotoPageFragment page = open();
        assertEquals(photo.getPath(), page.getCurrentPhotoPath());
        assertTrue(page.getMoreItems().contains(MenuItemType.ADD_CLOUD));

        page.onMenuItemClick(MenuItemType.ADD_CLOUD, null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView albums = chooser.getListView();
        // Stays -1 if no entry is titled Other; if the title were repeated, the last match would
        // win.
        int position = -1;
        for (int i = 0; i < albums.getCount(); i++) {
            if ("Other".contentEquals((CharSequence) albums.getItemAtPosition(i))) {
                position = i;
            }
        }
        shadowOf(albums).performItemClick(position);
        // The copy runs in the background; the album goes from one photo, OTHER.jpg, to two.
        ViewTestSupport.idleUntil(() -> count(other) == 2);
        assertEquals(2, count(other));
    }

    @Test
    public void theChoosersPrivateAlbumPutsThePhotoInTheSecretAlbum() throws Exception {
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:02 10:00:00");
        // Unlike in the delete test, the file is also entered in the test media store.
        MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
        String camera = DataLayerTestSupport.cloudValue(photo, "localGroupId");
        PhotoPageFragment page = open();

        page.onMenuItemClick(MenuItemType.ADD_CLOUD, null);
        ListView albums = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The private album entry is the chooser's last item, recognised by its title string.
        String secret = RuntimeEnvironment.getApplication().getString(R.string.operation_add_secret);
        assertEquals(secret, albums.getItemAtPosition(albums.getCount() - 1).toString());
        shadowOf(albums).performItemClick(albums.getCount() - 1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The move empties the camera album, which held only this photo; afterwards exactly one
        // Cloud row carries the group id -1000.
        ViewTestSupport.idleUntil(() -> count(camera) == 0);
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"}, "localGroupId = -1000", null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aDeleteThatDeletesNothingSaysItFailed() throws Exception {
        // Not in the media store: the local delete can't go through.
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:02 10:00:00");
        PhotoPageFragment page = open();

        // The delete button asks for confirmation first, and the positive button confirms.
        page.getView().findViewById(R.id.action_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is reported by a toast that arrives asynchronously.
        ViewTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_failed),
                ShadowToast.getTextOfLatestToast());
        // Drains the main looper so any late removal has run before the file and the page's count
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.exists());
        assertEquals(1, page.getCount());
    }

    /**
     * Counts the rows in the media list whose album id matches; the copy and move tests use it as
     * their polling condition.
     */
    private static long count(String albumId) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"_id"}, "localGroupId = ?", new String[]{albumId}, null)) {
            // A null cursor counts as zero photos.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private static PhotoPageFragment open() throws Exception {
        InternalPhotoPageActivity activity = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        // Waits only for the items to load; each test then works with the current item or its
        // menu.
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0);
        return fragment;
    }
}
