/*
 * Exercises moving a photo out of the private album, both from a data set and through
 * MediaAndAlbumOperations. The first test scans two camera photos and registers one with the
 * MediaStore test provider. It runs AddSecretMethod on that photo, builds a
 * CloudSetLoader.CloudDataSet from the cloud rows in local group -1000, and calls removeFromSecret
 * on position 0. The callback's keys arrive asynchronously, so the test idles until they are set.
 * The row must then be back in its first album, beside the original file and byte-equal to it. The
 * second test asks for an id never inserted and expects one error code.
 */
package com.miui.gallery.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.loader.CloudSetLoader;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.AddSecretMethod;
import com.miui.gallery.util.MediaAndAlbumOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The photo page's "remove from private album" (RemoveSecret) on the page's data set: the secret item at the
 * position goes back, decrypted, into the camera album through the cloud manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveFromSecretTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mContext = RuntimeEnvironment.getApplication();
        // Registered in each setUp, so calls to the MediaStore authority reach the test provider.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void theSecretPhotoGoesBackToTheCameraAlbum() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_S.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_K.jpg", "2020:01:03 03:04:05");
        // The plain bytes are kept now so that, after the round trip, the restored file can be
        // compared with the photo as it was before it was hidden.
        byte[] plain = Files.readAllBytes(photo.toPath());
        // Both values are read from the scanned photo's cloud row. The album id is what the row
        // must return to.
        long cameraAlbumId = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "localGroupId"));
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // The file is made known to the MediaStore test provider before the add-secret call runs.
        MediaStoreTestProvider.addFile(mContext.getContentResolver(), photo);
        Bundle extras = new Bundle();
        // The extras carry the ids to hide, here just the one photo.
        extras.putLongArray("extra_src_media_ids", new long[]{id});
        new AddSecretMethod().execute(mContext, GalleryDBHelper.getInstance().getWritableDatabase(),
                MediaManager.getInstance(), UUID.randomUUID().toString(), extras);

        // Selects exactly BaseCloudDataSet.PROJECTION, so the data set finds its columns in the
        // order it reads them.
        Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query("SELECT "
                + String.join(", ", BaseCloudDataSet.PROJECTION) + " FROM cloud WHERE localGroupId = -1000");
        CloudSetLoader.CloudDataSet secret = new CloudSetLoader.CloudDataSet(cursor, 0, -1000, null);
        // One row in group -1000 means the add-secret call moved exactly the one photo.
        assertEquals(1, secret.getCount());
        // The key is captured before removal so the same row can be looked up afterwards.
        long secretId = secret.getItemKey(0);
        // The one-slot array lets the callback lambda store its result for the idle loop to see.
        long[][] answers = new long[1][];
        secret.removeFromSecret(mContext, 0, keys -> answers[0] = keys);
        ViewTestSupport.idleUntil(() -> answers[0] != null);

        // One key comes back for the one position removed.
        assertEquals(1, answers[0].length);
        try (Cursor row = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localGroupId, localFile FROM cloud WHERE _id = ?", new Object[]{secretId})) {
            assertTrue(row.moveToFirst());
            assertEquals(cameraAlbumId, row.getLong(0));
            File back = new File(row.getString(1));
            // The restored file must land in the same folder as the original photo.
            assertEquals(photo.getParent(), back.getParent());
            // Equal bytes show the file came back decrypted to its original content.
            assertTrue(java.util.Arrays.equals(plain, Files.readAllBytes(back.toPath())));
        }
        secret.release();
    }

    /** A media that is no longer there doesn't come back: its answer is an error code, not its id. */
    @Test
    public void aMissingMediaIsAnsweredWithAnErrorCode() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_K.jpg", "2020:01:03 03:04:05");
        long[][] answers = new long[1][];

        // 987654 is an id this test never inserts.
        MediaAndAlbumOperations.removeFromSecretAlbum(mContext, keys -> answers[0] = keys, 987654L);
        ViewTestSupport.idleUntil(() -> answers[0] != null);

        // The answer keeps one entry per requested id, with -100 in place of the id.
        assertArrayEquals(new long[]{-100L}, answers[0]);
    }
}
