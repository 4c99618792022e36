/*
 * Checks that the trash view model's list picks up rows trashed outside the provider's usual write
 * path. The first test scans a JPEG through the media scanner provider's call method and starts
 * the view model. It then marks the row trashed with direct SQL and sends DataNotifyHelper's trash
 * notification for that id. The second test scans a photo and passes SyncDataHelper a one-row
 * cursor that gives it a trash status. Both wait through awaitList, which drains the main looper
 * and polls the view model's live data until the list has the wanted size.
 */
package com.miui.gallery.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.googlecloud.utils.DataNotifyHelper;
import com.miui.gallery.googlecloud.utils.SyncDataHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;
import com.miui.gallery.trash.TrashBinItem;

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
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The Google sync's trash notification: a row that the sync moved into the trash (written without the provider's
 * own notification) reaches the trash page through DataNotifyHelper's trash_bin notification for its id.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSyncTrashNotifyTest {
    private ContentResolver mResolver;
    private TrashViewModel mViewModel;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Grants the scan permission to the application before the test calls the scanner
        // provider.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        if (mViewModel != null) {
            // The view model is cleared before the database reset, so its loading stops first.
            mViewModel.onCleared();
        }
        DataLayerTestSupport.resetDatabase();
    }

    private List<TrashBinItem> awaitList(int size) throws InterruptedException {
        // Tries up to 100 times, 20 ms apart, about 2 s in all, idling the main looper each round
        // so live data updates are delivered; on timeout it fails and shows the last value seen.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<TrashBinItem> list = mViewModel.getTrashListLiveData().getValue();
            if (list != null && list.size() == size) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("trash list never reached " + size + ": " + mViewModel.getTrashListLiveData().getValue());
    }

    @Test
    public void syncedTrashReachesTheTrashPage() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        File file = new File(camera, "IMG_SYNCED.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 image is encoded with the JDK's ImageIO, giving the scanner a real JPEG
            // file to read.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        // The provider returns the new row's id in its result bundle; that id links the SQL
        // update, the notification and the item checked at the end.
        long id = result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);

        mViewModel = new TrashViewModel();
        mViewModel.startLoading();
        // The empty list is awaited first, so a later size of one can only come from the trash
        // change.
        awaitList(0);

        // The row is changed straight through the database, which raises no content notification,
        // so only the explicit notify below can tell the view model.
        GalleryDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE cloud SET localFlag = 2, delete_time = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), id});
        DataNotifyHelper.INSTANCE.notifyTrashByCloudIds(Collections.singletonList(String.valueOf(id)), 1);

        List<TrashBinItem> list = awaitList(1);
        assertEquals(id, list.get(0).getId());
    }

    @Test
    public void aPhotoTrashedInPhotosReachesTheTrashPage() throws Exception {
        long id = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        mViewModel = new TrashViewModel();
        mViewModel.startLoading();
        awaitList(0);

        // Photos' row of the backed-up photo, which the user has trashed in Photos.
        MatrixCursor photos = new MatrixCursor(new String[]{"cloud_key", "media_id", "mime_type", "backup_state",
                "cloud_trash_status", "cloud_trash_timestamp", "display_name", "media_store_ids", "is_favorite"});
        photos.addRow(new Object[]{"key-1", "media-1", "image/jpeg", "1", 1, System.currentTimeMillis(),
                "IMG_20240610_090000.jpg", "1", 0});
        // The cursor is moved to its row before it is passed on, so the helper reads that row.
        photos.moveToFirst();
        SyncDataHelper.INSTANCE.updateDataWithLocalFile(
                CloudUtils.getItemsBy(RuntimeEnvironment.getApplication(), "_id = " + id).get(0), photos);

        assertEquals(id, awaitList(1).get(0).getId());
    }
}
