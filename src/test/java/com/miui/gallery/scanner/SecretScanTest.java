/*
 * Checks that scene 25 turns an encrypted file in the secret album folder into exactly one media
 * row, even when the scan runs twice. The test writes a plain JPEG, encrypts it with the local
 * secret key under the name SecretAlbumUtils derives, deletes the plain copy, and then runs the
 * same request through ScannerEngine twice. The row found by localGroupId -1000 and the encrypted
 * path must show the plain name, localFlag 8 and the JPEG type. The database is reset before and
 * after the test.
 */
package com.miui.gallery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.miui.gallery.cloud.utils.CloudUtils.SecretAlbumUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.ScannerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The local secret album's scan (scene 25): its encrypted files become secret media rows, once each. */
@RunWith(RobolectricTestRunner.class)
public class SecretScanTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void encryptedFilesOfTheSecretFolderBecomeSecretRowsOnce() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MIUI/Gallery/cloud/secretAlbum");
        dir.mkdirs();
        File plain = new File(dir, "Holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The key is used twice: its MD5 form builds the encrypted file name, and the raw key
        // encrypts the content.
        byte[] key = SecretAlbumUtils.getLocalSecretKey();
        File encrypted = new File(dir, SecretAlbumUtils.getEncryptedLocalFileName("Holiday.jpg",
                SecretAlbumUtils.getMD5Key(key), false, true));
        assertTrue(SecretAlbumUtils.encryptFileWithDestPath(plain.getPath(), encrypted.getPath(), false, key));
        // With the plain copy deleted, only the encrypted file is left for the scan to find.
        assertTrue(plain.delete());

        ScanRequest request = new ScanRequest(25, null, false, false);
        ScannerEngine.getInstance().scan(RuntimeEnvironment.getApplication(), request);
        // The second identical scan must add nothing, as the count of 1 below shows.
        ScannerEngine.getInstance().scan(RuntimeEnvironment.getApplication(), request);

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Cloud.CLOUD_URI, new String[]{"fileName", "localFlag", "mimeType"},
                "localGroupId = -1000 AND localFile = ?", new String[]{encrypted.getPath()}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // the row tells the name and type that the encrypted name hides
            assertEquals("Holiday.jpg", cursor.getString(0));
            assertEquals(8, cursor.getInt(1));
            assertEquals("image/jpeg", cursor.getString(2));
        }
    }
}
