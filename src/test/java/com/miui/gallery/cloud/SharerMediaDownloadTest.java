/*
 * Tests the shared-album origin download by inserting a share image row that has only a server id
 * and no local file. The loader is then asked for that row's download URI, built from
 * ShareMediaManager.convertToMediaId of the row id. setUp starts the loopback server and signs in
 * with false as the second argument. The server's request log and the row's localFile column show
 * whether the download took place. On failure the loader is expected to return an ErrorCode
 * instead of a path and to leave localFile empty.
 */
package com.miui.gallery.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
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

/**
 * The original of a shared album's item that is only in the cloud comes down through the share download controller
 * (the share media URL, the item's server id as sharedGalleryId) and the item's row points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharerMediaDownloadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Account mAccount = CloudSyncTestSupport.ACCOUNT;
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
        CloudSyncTestSupport.signIn(mContext, false);
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
    }

    /**
     * The row reads custom with localFlag 0 and no localFile, so its original is available only
     * from the server.
     */
    private long insertSharedItem(String serverId, String sha1) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("sha1", sha1);
        values.put("fileName", "IMG_SHARED.jpg");
        values.put("mimeType", "image/jpeg");
        values.put("serverType", 1);
        values.put("serverStatus", "custom");
        values.put("localFlag", 0);
        Uri uri = mContext.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * Fails the test if the row is missing; a null result means no local file was recorded.
     */
    private String localFileOf(long rowId) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                new String[]{"localFile"}, "_id = ?", new String[]{String.valueOf(rowId)}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void aSharedOriginalComesDownAndTheRowPointsAtIt() throws Exception {
        byte[] bytes = "a shared photo's bytes".getBytes();
        // The server keeps the bytes and returns the id they are held under.
        String serverId = mServer.addSharedMedia(bytes);
        // FileUtils.getSha1 takes a path, so the bytes go through a temp file and the row carries
        // the same sha1 as the bytes the server holds.
        String sha1 = com.miui.gallery.util.FileUtils.getSha1(new ByteArraySource(bytes).file().getPath());
        long rowId = insertSharedItem(serverId, sha1);

        // Share rows are mapped into the media id space before the download URI is built.
        Object downloaded = CloudSyncTestSupport.loadOrigin(CloudUriAdapter.getDownloadUri(ShareMediaManager.convertToMediaId(rowId)));

        assertTrue(String.valueOf(downloaded), downloaded instanceof String);
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) downloaded).toPath()));
        // On success the row's localFile is set to the same path the loader returned.
        assertEquals(downloaded, localFileOf(rowId));
        assertTrue(mServer.requests().contains("/gallery/share/media/download/" + serverId));
    }

    @Test
    public void aSharedItemThatTheServerDoesNotHoldFails() throws Exception {
        // The server was never given this server id.
        long rowId = insertSharedItem("404", "0000000000000000000000000000000000000000");

        Object outcome = CloudSyncTestSupport.loadOrigin(CloudUriAdapter.getDownloadUri(ShareMediaManager.convertToMediaId(rowId)));

        // The loader returns SERVER_ERROR, and the row still has no local file.
        assertEquals(ErrorCode.SERVER_ERROR, outcome);
        assertEquals(null, localFileOf(rowId));
    }

    /** The bytes in a temp file (for their sha1). */
    private static final class ByteArraySource {
        private final byte[] mBytes;

        ByteArraySource(byte[] bytes) {
            mBytes = bytes;
        }

        /**
         * Each call writes a new temp file, which is removed when the JVM exits.
         */
        File file() throws java.io.IOException {
            File file = File.createTempFile("shared", ".jpg");
            Files.write(file.toPath(), mBytes);
            file.deleteOnExit();
            return file;
        }
    }
}
