/*
 * Runs AddSecretMethod.doExecute directly on the provider's writable database and MediaManager,
 * passing the ids under extra_src_media_ids and reading the per-id results from "ids". Setup
 * registers the test media store and resets the database and entity manager. The test checks the
 * result array and then finds the new row under localGroupId -1000. It also checks that the row's
 * file sits in the secret album folder, that it is encrypted, and that it decrypts with the local
 * secret key back to the photo's exact bytes.
 */
package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.AddSecretMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The cloud manager's add-to-secret method on a scanned photo: the file is encrypted into the secret album's
 * folder with the device's key and a new row in the secret album replaces the photo's row and MediaStore entry.
 * Pages run the method through the secret helper (AddSecretHelperTest); this test runs its doExecute with the
 * extras it reads, on the provider's database, to reach its rules directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSecretMethodTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mContext = RuntimeEnvironment.getApplication();
        // MediaStore calls made by the method are answered by the test provider registered under
        // MediaStore's authority.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Each call gets a fresh random string and an empty list as its last two arguments, and its
     * result is the "ids" array that the method writes into the result bundle.
     */
    private long[] addToSecret(long... ids) throws Exception {
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_ids", ids);
        Bundle result = new Bundle();
        new AddSecretMethod().doExecute(mContext, GalleryDBHelper.getInstance().getWritableDatabase(),
                MediaManager.getInstance(), UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        return result.getLongArray("ids");
    }

    @Test
    public void aPhotoIsEncryptedIntoTheSecretAlbumAndLeavesItsAlbum() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_S.jpg", "2020:01:02 03:04:05");
        // The plain bytes are read before the method runs, because afterwards the photo's original
        // file cannot be relied on for the comparison.
        byte[] plain = Files.readAllBytes(photo.toPath());
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        MediaStoreTestProvider.addFile(mContext.getContentResolver(), photo);

        // Results come back in input order: the real photo gives its own id, and 987654, which has
        // no row, gives -100.
        assertArrayEquals(new long[]{id, -100L}, addToSecret(id, 987654L));

        String secretFile;
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT _id, localFile, fileName FROM cloud WHERE localGroupId = -1000")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("IMG_S.jpg", cursor.getString(2));
            secretFile = cursor.getString(1);
        }
        // The stored path must include the secret album folder followed by a separator.
        assertTrue(secretFile.contains(CloudUtils.SecretAlbumUtils.SECRET_ALBUM_PATH + "/"));
        assertTrue(CloudUtils.SecretAlbumUtils.isLocalEncryptedImageByPath(secretFile));
        // decryptFile returns the output path when it succeeds, so comparing paths checks success
        // before the bytes are compared.
        File decrypted = new File(mContext.getCacheDir(), "decrypted.jpg");
        assertEquals(decrypted.getPath(), CloudUtils.SecretAlbumUtils.decryptFile(secretFile, decrypted.getPath(),
                false, CloudUtils.SecretAlbumUtils.getLocalSecretKey(), false));
        // Byte equality shows the encryption round-trips with the device's local secret key.
        assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT 1 FROM cloud WHERE _id = ?", new Object[]{id})) {
            // The photo's old row is gone, so the secret row replaces it rather than copying it.
            assertFalse(cursor.moveToFirst());
        }
    }
}
