/*
 * Checks TrashViewModel against a real gallery database. JPEGs are written into DCIM/Camera and
 * scanned through the scanner provider's call method, marked as trashed by a direct update of
 * their cloud rows, and then loaded by the view model. The list arrives through LiveData on the
 * main looper, so the looper is idled in a polling loop until the list reaches the wanted size. A
 * purge through TrashUtils must then shrink the loaded list by itself. The database is reset
 * before and after each test so rows never carry over between tests.
 */
package com.miui.gallery.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashUtils;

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
import java.util.List;

import javax.imageio.ImageIO;

/** The trash page's data: the trash list and size, kept current by the trash bin's change notifications. */
@RunWith(RobolectricTestRunner.class)
public class TrashViewModelTest {
    private ContentResolver mResolver;
    private File mCamera;
    private TrashViewModel mViewModel;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps a
        // second run from failing.
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
        // The scan helper reaches the scanner provider through the content resolver, so the
        // permission named by the provider is granted before any scan.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        if (mViewModel != null) {
            // The view model is built with new and no ViewModelStore owns it, so onCleared is
            // called by hand. It is null when a test fails before building it.
            mViewModel.onCleared();
        }
        DataLayerTestSupport.resetDatabase();
    }

    /** Scans a real JPEG into the gallery and returns its cloud row id. */
    private long scan(String name) throws Exception {
        File file = new File(mCamera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 RGB image, all zero and so black, is encoded as a real JPEG so the scanner
            // gets a decodable file. The file's byte length later feeds the size check.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The file path goes in as the call's arg, and the returned Bundle carries the new row id.
        // A null Bundle would throw on the next line.
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        return result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
    }

    private void trash(long id, long deleteTime) {
        ContentValues values = new ContentValues();
        values.put("localFlag", 2);
        values.put("delete_time", deleteTime);
        // Writes localFlag 2 and delete_time straight into the cloud row. Asserting exactly one
        // updated row catches an id that the scan did not insert.
        assertEquals(1, mResolver.update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?", new String[]{String.valueOf(id)}));
    }

    /** Lets the main looper deliver observers and posted values until the list reaches the expected size. */
    private List<TrashBinItem> awaitList(int size) throws InterruptedException {
        // Up to 100 rounds with a 20 ms sleep bound the wait at about two seconds of sleeping,
        // plus idle time.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<TrashBinItem> list = mViewModel.getTrashListLiveData().getValue();
            if (list != null && list.size() == size) {
                return list;
            }
            // Sleeping between idles lets work done off the main thread post its value before the
            // next idle delivers it.
            Thread.sleep(20);
        }
        throw new AssertionError("trash list never reached " + size + ": " + mViewModel.getTrashListLiveData().getValue());
    }

    @Test
    public void listsTheTrashNewestFirstAndDropsAPurgedItem() throws Exception {
        long kept = scan("IMG_KEPT.jpg");
        long older = scan("IMG_OLDER.jpg");
        long newer = scan("IMG_NEWER.jpg");
        long now = System.currentTimeMillis();
        // The older item is trashed a minute before the newer one, so newest-first order puts
        // newer at index 0 and older at index 1.
        trash(older, now - 60_000);
        trash(newer, now);

        mViewModel = new TrashViewModel();
        mViewModel.startLoading();
        List<TrashBinItem> list = awaitList(2);
        assertEquals(newer, list.get(0).getId());
        assertEquals(older, list.get(1).getId());
        assertEquals("IMG_OLDER.jpg", list.get(1).getFileName());
        // The expected total is the sum of the two trashed files' byte lengths. IMG_KEPT is
        // scanned but never trashed, so its size stays out.
        long size = new File(mCamera, "IMG_NEWER.jpg").length() + new File(mCamera, "IMG_OLDER.jpg").length();
        assertEquals(size, (long) mViewModel.getTrashTotalSizeLiveData().getValue());

        // The purge tells the trash bin's observers which item went; the page drops just that one.
        assertEquals(1, TrashUtils.doPurge(RuntimeEnvironment.getApplication(), list.subList(1, 2), false));
        list = awaitList(1);
        assertEquals(newer, list.get(0).getId());
        // The untrashed file must still be on disk after the purge.
        assertTrue(new File(mCamera, "IMG_KEPT.jpg").exists());
    }
}
