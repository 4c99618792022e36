/*
 * Checks the secret helper end to end from a real FragmentActivity. A scanned photo is registered
 * with the test media store and added by id or by file uri, and the callback must report its
 * gallery id. The addSecret wrapper pumps the main looper and polls, because the helper calls back
 * asynchronously. The first case also checks the database, where a row under localGroupId -1000
 * carries the file name and the original row is gone.
 */
package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.helper.AddSecretHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A page's "add to secret album" through the secret helper: a photo that was never synced goes into the secret
 * album at once (no confirmation), through the cloud manager's add-to-secret method, and the page hears its id.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSecretHelperTest {
    @Before
    public void setUp() throws Exception {
        // Both the database and the entity manager are reset, and the test media store is
        // registered under MediaStore's authority so that the helper's resolver calls reach it.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** Adds the media (by id, else by uri) from a page and gives what the page heard. */
    private static long[] addSecret(FragmentActivity activity, long[] ids, ArrayList<Uri> uris) throws Exception {
        // The callback may arrive on another thread, and null means nothing has been heard yet.
        AtomicReference<long[]> heard = new AtomicReference<>();
        AddSecretHelper.INSTANCE.addSecret(activity, false, ids, uris, heard::set);
        // The loop gives up after 20 seconds and then returns null, which makes the array
        // assertion fail instead of hanging the test. Each pass runs the work that was posted to
        // the main looper, then sleeps 20 ms to let background work progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (heard.get() == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return heard.get();
    }

    @Test
    public void aLocalPhotoGoesIntoTheSecretAlbum() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_H.jpg", "2021:03:04 05:06:07");
        // The gallery id comes from the photo's row in the cloud table.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // The photo also needs a media store entry, because the add works on the file's MediaStore
        // entry as well.
        MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
        // A fully set-up activity supplies the fragment manager and context that the helper needs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertArrayEquals(new long[]{id}, addSecret(activity, new long[]{id}, null));
        // The new row under localGroupId -1000 must keep the photo's file name.
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT fileName FROM cloud WHERE localGroupId = -1000")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("IMG_H.jpg", cursor.getString(0));
        }
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT 1 FROM cloud WHERE _id = ?", new Object[]{id})) {
            // The photo's original row has been removed and not left beside the new one.
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void aSharedFileIsLookedUpByItsUriBehindAProgressDialog() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_U.jpg", "2021:03:05 05:06:07");
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The id array passed below is empty, so the helper can find the photo only through this
        // file uri.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo));

        assertArrayEquals(new long[]{id}, addSecret(activity, new long[0], uris));
        // Once the callback has fired, no fragment tagged AddSecretHelper is left in the activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddSecretHelper"));
    }
}
