/*
 * Runs the download engine end to end against a LocalGalleryCloudServer that CloudSyncTestSupport
 * starts, with an account signed in. insertSharedItem publishes bytes on the server and writes a
 * matching share-image row that has a server id, SHA-1, name and type but no local file. tearDown
 * stops every executor's pool and waits up to ten seconds for it, releases the batch strategy if
 * it was set up, drains the main looper and stops the server, so one test's threads do not run
 * into the next. One test waits for its result with a latch; the other polls the row's localFile.
 */
package com.miui.gallery.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.sdk.BatchDownLoadStrategy;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.executor.BatchThreadPoolExecutor;
import com.miui.gallery.sdk.download.listener.DownloadListener;
import com.miui.gallery.sdk.download.util.DownloadUtil;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.TemperatureMonitor;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The download engine against the loopback cloud server: a batch download goes through the batch pool (its
 * strategy set up on the first dispatch) and the cloud downloader; an original whose download was interrupted is
 * queued again from its row's download status.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Account mAccount = CloudSyncTestSupport.ACCOUNT;
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
        CloudSyncTestSupport.signIn(mContext, false);
        // The host has no board thermal node for the file watcher: the monitor counts as tracking already.
        TemperatureMonitor.isTrackStarted = true;
    }

    @After
    public void tearDown() throws Exception {
        // Each executor is cast to BatchThreadPoolExecutor and interrupted before its pool is shut
        // down and awaited.
        for (AbsDownloadExecutor executor : DownloadEngine.sExecutors) {
            BatchThreadPoolExecutor pool = (BatchThreadPoolExecutor) executor;
            pool.interrupt();
            if (pool.mPool != null) {
                pool.mPool.shutdown();
                pool.mPool.asExecutorService().awaitTermination(10, TimeUnit.SECONDS);
            }
        }
        // Released only when a dispatch has set the strategy up.
        if (BatchDownLoadStrategy.getInstance().isInitialized) {
            BatchDownLoadStrategy.getInstance().release();
        }
        // Resets the static flag so it does not carry over into other test classes.
        TemperatureMonitor.isTrackStarted = false;
        // Runs whatever is still posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        CloudSyncTestSupport.stopServer(mServer);
    }

    private long insertSharedItem(byte[] bytes, Integer downloadStatus) throws Exception {
        // The server keeps the bytes and returns the id that the row must carry.
        String serverId = mServer.addSharedMedia(bytes);
        // The temporary file exists only so FileUtils can hash the bytes; it is deleted before the
        // row goes in, so the row names no local copy.
        File file = File.createTempFile("shared", ".jpg");
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("sha1", FileUtils.getSha1(file.getPath()));
        values.put("fileName", "IMG_SHARED_" + serverId + ".jpg");
        values.put("mimeType", "image/jpeg");
        values.put("serverType", 1);
        values.put("serverStatus", "custom");
        values.put("localFlag", 0);
        // A null status stores SQL NULL in the column; the interrupted test passes 2.
        values.put(DownloadUtil.DOWNLOAD_STATUS_COLUMN, downloadStatus);
        assertTrue(file.delete());
        // Returns the new row's id, parsed from the URI that the insert returns.
        return ContentUris.parseId(mContext.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, values));
    }

    private String value(long rowId, String column) {
        // Reads one column of one share row as a string; the row must exist.
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(rowId)}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void aBatchDownloadRunsOnTheBatchPool() throws Exception {
        byte[] bytes = "a photo of a batch".getBytes();
        long rowId = insertSharedItem(bytes, null);
        // The row id is first turned into a share media id and then into the download URI.
        Uri uri = CloudUriAdapter.getDownloadUri(ShareMediaManager.convertToMediaId(rowId));
        // outcome holds the file path, a String, on success, or the failure reason's code on
        // failure; the instanceof check below tells which one happened.
        AtomicReference<Object> outcome = new AtomicReference<>();
        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        // ORIGIN_BATCH with default options sends the request through the batch pool.
        ImageDownloader.getInstance().load(uri, DownloadType.ORIGIN_BATCH, new DownloadOptions.Builder().build(),
                new DownloadListener() {
                    @Override
                    public void onDownloadSuccess(Uri u, DownloadType t, DownloadedItem item) {
                        thread.set(Thread.currentThread().getName());
                        outcome.set(item.getFilePath());
                        done.countDown();
                    }

                    @Override
                    public void onDownloadFail(Uri u, DownloadType t, DownloadFailReason reason) {
                        outcome.set(reason.getCode());
                        done.countDown();
                    }
                });

        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The outcome is the assertion's message, so a failed download shows its reason code.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof String);
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) outcome.get()).toPath()));
        // The thread that ran the success callback is named for the batch pool.
        assertTrue(thread.get(), thread.get().startsWith("batch-download"));
        assertTrue(BatchDownLoadStrategy.getInstance().isInitialized);
    }

    @Test
    public void anInterruptedOriginalIsQueuedAgainAndComesDown() throws Exception {
        byte[] bytes = "an interrupted original".getBytes();
        long rowId = insertSharedItem(bytes, 2);

        // The single row inserted with status 2 is found and requeued, and its status column then
        // reads 1.
        assertEquals(1, DownloadUtil.resumeInterruptted());
        assertEquals("1", value(rowId, DownloadUtil.DOWNLOAD_STATUS_COLUMN));

        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 50 ms, for up to 20 seconds, until the download writes localFile.
        while (value(rowId, "localFile") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        String path = value(rowId, "localFile");
        assertNotNull(path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        // After the download has finished, a second call finds no row left to resume.
        assertEquals(0, DownloadUtil.resumeInterruptted());
    }
}
