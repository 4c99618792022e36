/*
 * Tests the secret-album helpers in SecretAlbumUtils on files in a JUnit temporary folder. The
 * areas covered are image and video encryption and decryption, encrypted file names and the MIME
 * types read from them, the encryption of a synced item under its cloud name, and decryption of a
 * source that does not exist. Images are expected to be encrypted throughout. Videos are encrypted
 * only in their first 1024 bytes and are read back as plain bytes through
 * SecretEncryptedVideoDataSource. Each input comes from plainFile, so its content is random but
 * the same on every run.
 */
package com.miui.gallery.secret;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.miui.gallery.cloud.utils.CloudUtils.SecretAlbumUtils;
import com.miui.gallery.data.DBCloud;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecretAlbumCryptoTest {
    /**
     * TemporaryFolder deletes its files after each test, so files created here do not outlive the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The random generator is seeded with the size, so the same size always produces the same
     * bytes. For example, each run writes the same 5000 bytes for IMG_1.jpg.
     */
    private File plainFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void imageIsFullyEncryptedAndDecryptsBack() throws Exception {
        File plain = plainFile("IMG_1.jpg", 5000);
        // getLocalSecretKey returns the same bytes on each call, as the names test checks, so the
        // encryption and decryption below share one key.
        byte[] key = SecretAlbumUtils.getLocalSecretKey();
        File encrypted = new File(tmp.getRoot(), SecretAlbumUtils.getEncryptedLocalFileName("IMG_1.jpg",
                SecretAlbumUtils.getMD5Key(key), false, true));

        assertTrue(SecretAlbumUtils.encryptFileWithDestPath(plain.getPath(), encrypted.getPath(), false, key));
        byte[] original = Files.readAllBytes(plain.toPath());
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        // Encryption keeps the length: 5000 bytes in, 5000 bytes out.
        assertEquals(original.length, stored.length);
        // every part of an image is hidden, not only its start
        assertFalse(Arrays.equals(Arrays.copyOfRange(original, 4000, 5000), Arrays.copyOfRange(stored, 4000, 5000)));
        assertTrue(SecretAlbumUtils.isEncryptedFile(encrypted.getPath(), false));

        File restored = new File(tmp.getRoot(), "restored.jpg");
        // decryptFile returns the target path on success. With these arguments the encrypted
        // source no longer exists afterwards.
        assertEquals(restored.getPath(), SecretAlbumUtils.decryptFile(encrypted.getPath(), restored.getPath(), false, key, true));
        assertArrayEquals(original, Files.readAllBytes(restored.toPath()));
        assertFalse(encrypted.exists());
    }

    @Test
    public void videoHasOnlyItsHeaderEncryptedAndPlaysThroughTheDataSource() throws Exception {
        File plain = plainFile("VID_1.mp4", 3000);
        byte[] key = SecretAlbumUtils.getLocalSecretKey();
        File encrypted = new File(tmp.getRoot(), "VID_1.lsav");
        // This name is given directly with the .lsav suffix rather than built through
        // getEncryptedLocalFileName.
        assertTrue(SecretAlbumUtils.encryptFileWithDestPath(plain.getPath(), encrypted.getPath(), true, key));

        byte[] original = Files.readAllBytes(plain.toPath());
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        // Bytes 0 to 1023 must differ and bytes 1024 to 2999 must match. Of the 3000 bytes, 1976
        // are stored unchanged.
        assertFalse(Arrays.equals(Arrays.copyOf(original, 1024), Arrays.copyOf(stored, 1024)));
        assertArrayEquals(Arrays.copyOfRange(original, 1024, 3000), Arrays.copyOfRange(stored, 1024, 3000));

        SecretEncryptedVideoDataSource source = SecretEncryptedVideoDataSource.getForLocalSecretVideo(encrypted.getPath());
        byte[] read = new byte[3000];
        // The reads cover 0 to 1000 and 1000 to 3000. The second one crosses the 1024 boundary, so
        // it returns decrypted head bytes followed by bytes that were stored unchanged, and each
        // read reports its full length.
        assertEquals(1000, source.readAt(0, read, 0, 1000));
        assertEquals(2000, source.readAt(1000, read, 1000, 2000));
        source.close();
        // After both reads, the 3000-byte buffer must equal the plain input exactly.
        assertArrayEquals(original, read);
    }

    @Test
    public void encryptedNamesHideTheNameAndGiveItBack() {
        String md5Key = SecretAlbumUtils.getMD5Key(SecretAlbumUtils.getLocalSecretKey());
        String image = SecretAlbumUtils.getEncryptedLocalFileName("Holiday.png", md5Key, false, true);
        String video = SecretAlbumUtils.getEncryptedLocalFileName("Clip.mp4", md5Key, true, true);
        assertFalse(image.contains("Holiday"));
        assertTrue(SecretAlbumUtils.isLocalEncryptedImageByPath("/x/" + image));
        assertTrue(SecretAlbumUtils.isLocalEncryptedVideoByPath("/x/" + video));
        // the title: the secret scan names the row with it and the extension of the type
        assertEquals("Holiday", SecretAlbumUtils.getDecryptedLocalFileName(image));
        assertEquals("image/png", SecretAlbumUtils.getMimeTypeForLocalEncryptedImageByPath("/x/" + image));
        // a file restored under its plain title keeps that title, with the kind's default type
        assertEquals("Holiday", SecretAlbumUtils.getDecryptedLocalFileName("Holiday.lsa"));
        assertEquals("video/mp4", SecretAlbumUtils.getMimeTypeForLocalEncryptedVideoByPath("/x/Holiday.lsav"));
        // the local key is made once and kept
        assertArrayEquals(SecretAlbumUtils.getLocalSecretKey(), SecretAlbumUtils.getLocalSecretKey());
        assertTrue(SecretAlbumUtils.isUnencryptedSecretItemByPath("/sdcard/MIUI/Gallery/cloud/secretAlbum/a.jpg"));
        assertFalse(SecretAlbumUtils.isUnencryptedSecretItemByPath("/sdcard/DCIM/Camera/a.jpg"));
    }

    @Test
    public void aSyncedItemIsStoredUnderItsCloudNameEncryptedWithItsKey() throws Exception {
        File plain = plainFile("IMG_2.jpg", 2000);
        byte[] original = Files.readAllBytes(plain.toPath());
        // The synced item carries its own 16-byte key, seeded with 7, instead of the local key
        // used by the other tests.
        byte[] key = new byte[16];
        new Random(7).nextBytes(key);
        MatrixCursor cursor = new MatrixCursor(new String[]{"localFile", "fileName", "serverType", "secretKey"});
        cursor.addRow(new Object[]{plain.getPath(), "IMG_2.jpg", 1, key});
        cursor.moveToFirst();
        // DBCloud reads these four columns when it is constructed, so the cursor is closed right
        // after.
        DBCloud item = new DBCloud(cursor);
        cursor.close();
        ContentValues values = new ContentValues();

        // The assertions below expect the plain file to be gone and the encrypted file's path to
        // be written into values under localFile.
        SecretAlbumUtils.processEncryptedSyncedItem(item, values);
        String stored = values.getAsString("localFile");
        // The stored name must equal getEncryptedFileName built from the item's own key, and the
        // path must not contain the plain name IMG_2.
        assertEquals(SecretAlbumUtils.getEncryptedFileName("IMG_2.jpg", SecretAlbumUtils.getMD5Key(key), false, true),
                new File(stored).getName());
        assertFalse(stored.contains("IMG_2"));
        assertFalse(plain.exists());
        File restored = new File(tmp.getRoot(), "restored.jpg");
        // Decrypting with the item's key restores the original 2000 bytes.
        assertEquals(restored.getPath(), SecretAlbumUtils.decryptFile(stored, restored.getPath(), false, key, true));
        assertArrayEquals(original, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void decryptingAMissingFileFailsWithoutATarget() throws Exception {
        File target = new File(tmp.getRoot(), "out.jpg");
        // For a source that does not exist, decryptFile returns null and leaves no file at the
        // target path.
        assertNull(SecretAlbumUtils.decryptFile(new File(tmp.getRoot(), "none.lsa").getPath(), target.getPath(),
                false, SecretAlbumUtils.getLocalSecretKey(), true));
        assertFalse(target.exists());
    }
}
