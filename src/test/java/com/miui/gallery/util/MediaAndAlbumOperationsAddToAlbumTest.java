/*
 * Runs the search results' add-to-album flow against a reset database, with MediaStoreTestProvider
 * answering MediaStore calls. The test scans a photo plus one photo in a Trip folder so that Trip
 * exists as an album, calls addToAlbum, clicks "Trip" in the picker dialog and waits for the
 * callback. hasRow and mediaId look up cloud rows by their localFile path.
 */
package com.miui.gallery.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The search results' "add to album": the user picks an album and the chosen photo is copied into it. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndAlbumOperationsAddToAlbumTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mContext = RuntimeEnvironment.getApplication();
        // Registers the test provider under MediaStore's authority, so the operation's media-store
        // calls go to it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private boolean hasRow(File file) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                "localFile = ?", new String[]{file.getPath()}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    private long mediaId(File file) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                "localFile = ?", new String[]{file.getPath()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void aPickedAlbumGetsACopyOfThePhoto() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        // Scanning trip.jpg makes Trip an album that the picker can offer.
        File trip = DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");
        long photoId = mediaId(photo);
        // The copy is expected under the same file name in Trip's folder; it is checked to be
        // absent first.
        File copy = new File(trip.getParentFile(), "IMG_1.jpg");
        assertFalse(hasRow(copy));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda record the ids, since a lambda cannot assign a local
        // variable.
        long[][] heard = new long[1][];
        MediaAndAlbumOperations.addToAlbum(activity, (ids, isMove) -> heard[0] = ids, false, true, true, false, photoId);
        // Idling the main looper lets the picker dialog be shown before it is read.
        ShadowLooper.idleMainLooper();

        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter albums = picker.getListView().getAdapter();
        // Stays -1 when no entry is titled "Trip"; if several are, the last one wins.
        int trips = -1;
        for (int i = 0; i < albums.getCount(); i++) {
            if ("Trip".contentEquals((CharSequence) albums.getItem(i))) {
                trips = i;
            }
        }
        assertTrue(trips >= 0);
        org.robolectric.Shadows.shadowOf(picker).clickOnItem(trips);
        // Each poll drains the main looper, because the callback may be delivered through it.
        ViewTestSupport.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return heard[0] != null;
        });

        assertArrayEquals(new long[]{photoId}, heard[0]);
        assertTrue(hasRow(copy));
        // The original file is still in place, so the photo was copied and not moved.
        assertTrue(photo.isFile());
    }
}
