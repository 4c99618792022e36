/*
 * Tests the trash size tips against a real scanned database. Each photo is written as a JPEG in
 * the camera folder, scanned through the media scanner provider, then marked trashed with a chosen
 * recorded size. refreshAndWait starts the size refresh and polls its static flag until it clears;
 * only then is isAllowShow asked per tip type. The two trashed sizes, 20 GiB and then 20 + 11 = 31
 * GiB, fall on either side of the threshold. doShowTimeIncrease then records one banner showing.
 * The database is reset before and after each test.
 */
package com.miui.gallery.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.trash.TrashTipsUtils.TrashTipsType;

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

import javax.imageio.ImageIO;

/** The trash's size tips: the trash size (of scanned, trashed files) decides the banner and the toast. */
@RunWith(RobolectricTestRunner.class)
public class TrashTipsUtilsTest {
    /**
     * Bytes in one gibibyte (1,073,741,824), held as a long so that 20 * GIB = 21,474,836,480 does
     * not overflow int arithmetic.
     */
    private static final long GIB = 1024L * 1024 * 1024;

    private ContentResolver mResolver;
    private File mCamera;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // left from an earlier run.
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** Scans a real JPEG into the gallery and moves it to the trash with the given recorded size. */
    private void scanAndTrash(String name, long size) throws Exception {
        File file = new File(mCamera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 RGB image encoded by ImageIO gives a real, decodable JPEG rather than an
            // empty file. Its actual byte count has nothing to do with the size written to the row
            // afterwards.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The scan method takes the file path as its argument. It returns a Bundle whose
        // KEY_MEDIA_ID entry is the new row's id, used below to find the row.
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        // localFlag 2 and a delete time turn the scanned row into a trashed one. size replaces the
        // file's real length, so the trash total can reach tens of GiB.
        ContentValues values = new ContentValues();
        values.put("localFlag", 2);
        values.put("delete_time", System.currentTimeMillis());
        values.put("size", size);
        // Exactly one row must match the scanned id. A count of 0 would mean the scan result
        // pointed at no cloud row.
        assertEquals(1, mResolver.update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?",
                new String[]{String.valueOf(result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID))}));
    }

    /**
     * refreshTrashSize returns before its work is done, and sRefreshing stays true while the work
     * runs. The loop waits at most 200 * 25 ms = 5 seconds, and the assertion fails the test if
     * the refresh is still running after that.
     */
    private static void refreshAndWait() throws InterruptedException {
        TrashTipsUtils.refreshTrashSize();
        for (int i = 0; i < 200 && TrashTipsUtils.sRefreshing.get(); i++) {
            Thread.sleep(25);
        }
        assertFalse(TrashTipsUtils.sRefreshing.get());
    }

    @Test
    public void sizeTipsShowOnlyForALargeTrashAndAtMostOnceADay() throws Exception {
        // First trashed photo alone: the trash holds 20 GiB.
        scanAndTrash("IMG_A.jpg", 20 * GIB);
        refreshAndWait();
        // 20 GiB is below the 30 GiB line: no banner, no toast; the purge dialog does not look at the size.
        assertFalse(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_BANNER));
        assertFalse(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_TOAST));
        assertTrue(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_PURGE_DIALOG));

        // Adds 11 GiB, bringing the trash to 31 GiB.
        scanAndTrash("IMG_B.jpg", 11 * GIB);
        refreshAndWait();
        // The refresh keeps its high-size verdict in GalleryPreferences, and with 31 GiB that
        // verdict is now set.
        assertTrue(GalleryPreferences.Trash.getIsSizeHigh());
        assertTrue(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_BANNER));

        // Shown once: not again within 24 hours; the toast keeps its own count.
        TrashTipsUtils.doShowTimeIncrease(TrashTipsType.TRASH_TIP_BANNER);
        // doShowTimeIncrease records a banner showing now, so an immediate second check falls
        // inside the 24-hour window.
        assertFalse(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_BANNER));
        assertTrue(TrashTipsUtils.isAllowShow(TrashTipsType.TRASH_TIP_TOAST));
    }
}
