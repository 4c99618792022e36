/*
 * Checks the image value calculators that MediaValueCalculatorFactory returns for a stream and its
 * path. A plain camera JPEG must report its decoded 16×12 bounds and the same SHA-1 that FileUtils
 * computes. A JPEG encrypted with the local secret key in the secret album folder must get
 * LocalSecretImageValueCalculator and still report 16×12. jpeg writes images with no EXIF, so
 * every size here comes from decoding.
 */
package com.miui.gallery.scanner.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.miui.gallery.cloud.utils.CloudUtils.SecretAlbumUtils;
import com.miui.gallery.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import miuix.io.ResettableInputStream;

/** The scanner's value calculators as MediaValueCalculatorFactory picks them by the recorded path. */
@RunWith(RobolectricTestRunner.class)
public class MediaValueCalculatorTest {
    private static File jpeg(File dir, String name) throws Exception {
        // Creates the folder first, so callers can pass any folder under external storage.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        return file;
    }

    @Test
    public void aPlainImageIsMeasuredFromItsStream() throws Exception {
        File file = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_1.jpg");
        // The stream is opened from the path and closed by try-with-resources once the calculator
        // is done with it.
        try (ResettableInputStream is = new ResettableInputStream(file.getPath())) {
            // The path decides which calculator is built; the stream is what that calculator
            // reads.
            AbsImageValueCalculator calculator = MediaValueCalculatorFactory.createImageValueCalculator(is, file.getPath());

            // no Exif size in the file: its decoded bounds
            assertArrayEquals(new int[]{16, 12}, calculator.calcExifImageWidthAndHeight());
            // calcSha1 reads the stream, and its result must match FileUtils hashing the same file
            // by its path.
            assertEquals(FileUtils.getSha1(file.getPath()), calculator.calcSha1());
        }
    }

    @Test
    public void aLocallyEncryptedImageIsMeasuredThroughItsDecryption() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MIUI/Gallery/cloud/secretAlbum");
        File plain = jpeg(dir, "IMG_2.jpg");
        byte[] key = SecretAlbumUtils.getLocalSecretKey();
        File encrypted = new File(dir, SecretAlbumUtils.getEncryptedLocalFileName("IMG_2.jpg",
                SecretAlbumUtils.getMD5Key(key), false, true));
        // The plain file stays on disk, but the calculator is given only the encrypted path and
        // its stream.
        assertTrue(SecretAlbumUtils.encryptFileWithDestPath(plain.getPath(), encrypted.getPath(), false, key));

        try (ResettableInputStream is = new ResettableInputStream(encrypted.getPath())) {
            AbsImageValueCalculator calculator = MediaValueCalculatorFactory.createImageValueCalculator(is,
                    encrypted.getPath());

            // The encrypted name in the secret album folder is what selects this calculator.
            assertTrue(calculator instanceof LocalSecretImageValueCalculator);
            // the encrypted bytes decode to nothing: the size comes from the decrypted image
            assertArrayEquals(new int[]{16, 12}, calculator.calcExifImageWidthAndHeight());
        }
    }
}
