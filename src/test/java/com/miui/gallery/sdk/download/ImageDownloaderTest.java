package com.miui.gallery.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The picker's download of a picked cloud item's file: the file on the device is handed back, else it fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static long rowOf(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"_id"}, "fileName=?", new String[]{file.getName()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** Loads and waits: the downloaded file's path, or the failure's code. */
    private static Object load(Uri uri, DownloadType type) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ImageDownloader.getInstance().load(uri, type, new DownloadOptions.Builder().build(), new DownloadListener() {
            @Override
            public void onDownloadSuccess(Uri u, DownloadType t, DownloadedItem item) {
                outcome.set(item.getFilePath());
                done.countDown();
            }

            @Override
            public void onDownloadFail(Uri u, DownloadType t, DownloadFailReason reason) {
                outcome.set(reason.getCode());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome.get();
    }

    @Test
    public void anOriginOnTheDeviceIsHandedBackAndOneOnlyInTheCloudFails() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240301_101010.jpg", "2024:03:01 10:10:10");
        long id = rowOf(photo);
        Uri uri = CloudUriAdapter.getDownloadUri(id);

        assertEquals(photo.getPath(), load(uri, DownloadType.ORIGIN));

        assertTrue(photo.delete());
        assertEquals(ErrorCode.NO_ACCOUNT, load(uri, DownloadType.ORIGIN));
    }

    @Test
    public void aThumbnailDownloadTakesTheThumbnailFileBeforeTheOriginal() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240302_101010.jpg", "2024:03:02 10:10:10");
        long id = rowOf(photo);
        File thumbnail = new File(photo.getParentFile(), "thumb.jpg");
        assertTrue(thumbnail.createNewFile());
        ContentValues values = new ContentValues();
        values.put("thumbnailFile", thumbnail.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "_id=?", new String[]{String.valueOf(id)});

        assertEquals(thumbnail.getPath(), load(CloudUriAdapter.getDownloadUri(id), DownloadType.THUMBNAIL));
        assertEquals(photo.getPath(), load(CloudUriAdapter.getDownloadUri(id), DownloadType.ORIGIN));
    }
}
