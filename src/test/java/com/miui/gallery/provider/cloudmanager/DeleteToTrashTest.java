/*
 * Checks CloudUtils.deleteById on never-synced photos that have MediaStore entries. The first case
 * writes a JPEG, adds it to the test media store, and scans it through the gallery scanner
 * provider. After the delete it expects the cloud row to remain with localFlag 2, a .trashed- file
 * name, an expiry in the future and the same media_store_file_id. The photo must also no longer
 * appear in the provider's media listing. The second case puts a real photo after 200 ids that
 * have no rows and expects it to be trashed all the same.
 */
package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.LongStream;

import javax.imageio.ImageIO;

/**
 * Each test starts and ends with a reset database and entity manager, and has the test media store
 * registered under MediaStore's authority.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteToTrashTest {
    private ContentResolver mResolver;
    @Before public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase(); DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }
    @After public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase(); DataLayerTestSupport.resetEntityManager();
    }
    /** A scanned never-synced photo deleted through the cloud manager's delete method goes to the device's trash. */
    @Test public void deletedLocalPhotoGoesToTheTrash() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        File file = new File(camera, "IMG_DEL.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 16 x 12 RGB image gives the scanner a real JPEG to read.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The MediaStore id is the last segment of the row uri returned by insert.
        long mediaStoreId = Long.parseLong(MediaStoreTestProvider.addFile(mResolver, file).getLastPathSegment());
        // The scan call is made only after the application has been granted the scanner's
        // permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        Bundle scanned = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        long id = scanned.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
        // After the scan the photo shows up exactly once through the media provider.
        assertEquals(1, mediaCount(id));

        long[] deleted = CloudUtils.deleteById(RuntimeEnvironment.getApplication(), 1, 24, new long[]{id});

        assertArrayEquals(new long[]{id}, deleted);
        assertFalse(file.exists());
        try (Cursor row = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localFlag, localFile, expire_time, media_store_file_id FROM cloud WHERE _id = ?", new Object[]{id})) {
            assertTrue(row.moveToFirst());
            // After a trash delete the row stays, with localFlag 2.
            assertEquals(2, row.getInt(0));
            File trashed = new File(row.getString(1));
            // The trashed name has the form .trashed-<expiry>-IMG_DEL.jpg in the same folder, and
            // the file still exists under that name.
            assertTrue(trashed.getName().startsWith(".trashed-") && trashed.getName().endsWith("-IMG_DEL.jpg"));
            assertTrue(trashed.isFile());
            // expire_time is in seconds and must lie after the current time.
            assertTrue(row.getLong(2) > System.currentTimeMillis() / 1000);
            assertEquals(mediaStoreId, row.getLong(3));
        }
        // The trashed row is no longer listed by the media provider.
        assertEquals(0, mediaCount(id));
    }
    /** A delete of many photos whose first 200 are gone already still sends the rest to the trash. */
    @Test public void aPhotoAfterTwoHundredGoneOnesStillGoesToTheTrash() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_LAST.jpg", "2020:01:02 03:04:05");
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // This makes 201 ids, from 900001 to 900201; index 200 becomes the real photo, so it
        // follows 200 ids that have no rows.
        long[] ids = LongStream.rangeClosed(900001L, 900201L).toArray();
        ids[200] = id;

        CloudUtils.deleteById(RuntimeEnvironment.getApplication(), 1, 24, ids);

        // The original file's absence shows that the last photo was still sent to the trash.
        assertFalse(photo.exists());
        assertEquals(0, mediaCount(id));
    }
    /**
     * Counts the rows that the media provider lists for the id, which are 0 or 1 here.
     */
    private int mediaCount(long id) {
        try (Cursor c = mResolver.query(GalleryContract.Media.URI, new String[]{"_id"}, "_id = ?",
                new String[]{String.valueOf(id)}, null)) { return c.getCount(); }
    }
}
