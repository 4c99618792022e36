/*
 * Drives the scanner provider through ContentResolver.call with its scan method, then reads back
 * what landed in the gallery's album and media tables. resetDatabase runs before and after each
 * test, so every test starts with no open helper and the next access opens a new one. The fixture
 * JPEGs are written with ImageIO and then given an EXIF capture time, a +00:00 offset and a maker,
 * which the assertions read back. One test follows a folder scan, a repeat scan that skips, and a
 * single-file rescan after an edit. The other checks that the call is refused without the SCAN
 * permission and that the provider declares that permission for reads and for writes.
 */
package com.miui.gallery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    private ContentResolver mResolver;
    private File mCamera;

    /**
     * Closes the helper held in GalleryDBHelper's private static sInstance and then nulls the
     * field, so no test reuses a helper bound to an earlier test's database; when no helper exists
     * yet, only the null write happens.
     */
    private static void resetDatabase() throws Exception {
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps the
        // assertion passing for a folder left from an earlier run.
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
    }

    @After
    public void tearDown() throws Exception {
        resetDatabase();
    }

    /** A real JPEG of the given size whose EXIF says when it was taken (UTC). */
    private File jpeg(File folder, String name, int width, int height, String taken) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ImageIO writes a bare JPEG with no EXIF block; the ExifInterface steps below add one
            // and rewrite the file in place.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        // The +00:00 offset makes the capture time UTC, so the asserted dateTaken milliseconds do
        // not depend on the host's time zone.
        exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.saveAttributes();
        return file;
    }

    private Bundle scan(String path) {
        // The path goes in as the call's argument with no extras; the returned Bundle carries the
        // counts and the media id under the provider's KEY_ constants.
        return mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI, GalleryMediaScannerProvider.METHOD_SCAN, path, null);
    }

    @Test
    public void scanningAFolderPutsItsImagesIntoTheGallery() throws Exception {
        jpeg(mCamera, "IMG_1.jpg", 40, 30, "2021:05:04 10:20:30");
        File second = jpeg(mCamera, "IMG_2.jpg", 20, 10, "2020:01:02 03:04:05");
        File hidden = new File(mCamera, ".thumbs");
        hidden.mkdirs();
        jpeg(hidden, "IMG_3.jpg", 8, 8, "2020:01:02 03:04:05");
        new FileOutputStream(new File(mCamera, "notes.txt")).close();
        // The caller holds the SCAN permission, as the gallery's own signature grants it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);

        Bundle result = scan(mCamera.getAbsolutePath());
        // Two, not four: the image inside the dot folder .thumbs and the empty notes.txt are not
        // counted.
        assertEquals(2, result.getInt(GalleryMediaScannerProvider.KEY_SCANNED));

        try (Cursor albums = mResolver.query(GalleryContract.Album.URI, new String[]{"_id", "localPath", "name"}, null, null, null)) {
            assertEquals(1, albums.getCount());
            albums.moveToFirst();
            // localPath is stored relative to the external storage root, and the album's name is
            // the folder's last segment.
            assertEquals("DCIM/Camera", albums.getString(1));
            assertEquals("Camera", albums.getString(2));
        }
        try (Cursor media = mResolver.query(GalleryContract.Media.URI,
                new String[]{"fileName", "dateTaken", "exifImageWidth", "exifImageLength", "mimeType", "exifMake", "sha1"},
                null, null, "dateTaken DESC")) {
            // The rows are sorted by dateTaken descending, so IMG_1, the later capture, comes
            // first.
            assertEquals(2, media.getCount());
            media.moveToFirst();
            assertEquals("IMG_1.jpg", media.getString(0));
            // IMG_1's EXIF capture time read as UTC, in epoch milliseconds.
            assertEquals(1620123630000L, media.getLong(1));
            assertEquals(40, media.getInt(2));
            assertEquals(30, media.getInt(3));
            assertEquals("image/jpeg", media.getString(4));
            assertEquals("Maker", media.getString(5));
            // Only the length is checked: a SHA-1 written as hex is always 40 characters.
            assertEquals(40, media.getString(6).length());
            media.moveToNext();
            assertEquals(1577934245000L, media.getLong(1));
        }

        // Unchanged files are skipped; a changed one is read again into the same row.
        assertEquals(2, scan(mCamera.getAbsolutePath()).getInt(GalleryMediaScannerProvider.KEY_SKIPPED));
        ExifInterface exif = new ExifInterface(second);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2022:02:02 02:02:02");
        exif.saveAttributes();
        // Moving the modification time 5 seconds ahead means the rescan cannot treat the file as
        // unchanged by its timestamp.
        second.setLastModified(second.lastModified() + 5000);
        // Only the single file's path is scanned this time, not the folder.
        Bundle rescan = scan(second.getAbsolutePath());
        assertEquals(1, rescan.getInt(GalleryMediaScannerProvider.KEY_SCANNED));
        try (Cursor media = mResolver.query(GalleryContract.Media.URI, new String[]{"_id", "dateTaken"},
                "fileName=?", new String[]{"IMG_2.jpg"}, null)) {
            assertEquals(1, media.getCount());
            media.moveToFirst();
            // The rescan reports the id of the row that already existed, and the count is still
            // one, so the row was updated in place rather than a second one inserted.
            assertEquals(rescan.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID), media.getLong(0));
            // Only the capture time was rewritten; the +00:00 offset from the first write stays,
            // so the new value is UTC as well.
            assertEquals(1643767322000L, media.getLong(1));
        }
    }

    @Test
    public void scannerProviderStaysBehindTheScanPermission() throws Exception {
        jpeg(mCamera, "IMG_1.jpg", 4, 4, "2021:05:04 10:20:30");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        try {
            scan(mCamera.getAbsolutePath());
            fail("a caller without the SCAN permission cannot scan");
        } catch (SecurityException expected) {
            // denied before anything is read
        }
        // URI_ALL finds no row, so the refused call wrote nothing.
        try (Cursor media = mResolver.query(GalleryContract.Media.URI_ALL, new String[]{"_id"}, null, null, null)) {
            assertEquals(0, media.getCount());
        }
        // The provider's manifest entry, looked up by its authority, names the same permission for
        // reads and writes.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.miui.gallery.scanner", 0);
        assertEquals("com.miui.gallery.permission.SCAN", info.readPermission);
        assertEquals("com.miui.gallery.permission.SCAN", info.writePermission);
    }
}
