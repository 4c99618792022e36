/*
 * Exercises the owner's media upload and origin download through CloudSyncTestSupport, which
 * starts and stops the loopback server, signs in and runs one sync for a shared account. Each test
 * scans a photo into the data layer and turns on auto upload for the album the scan put it in. It
 * then signs in, syncs, and checks both the server's records and request log and the photo's cloud
 * row. Server hooks such as answerErrors and onBlock are installed before the sync so that they
 * act during it.
 */
package com.miui.gallery.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The owner's media sync against the loopback cloud server: signed in, the sync adapter's push uploads a scanned
 * photo (record, blocks, commit) and its row takes the server's id and state; the downloader then brings the
 * original back from the server once the device lost it. Turned off while the blocks go up, the upload stops
 * before its commit. Signed out nothing goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerMediaSyncTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The server's media records are looked up under this account's name.
     */
    private final Account mAccount = CloudSyncTestSupport.ACCOUNT;
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
    }

    private void signIn() {
        CloudSyncTestSupport.signIn(mContext, true);
    }

    /**
     * Every sync here carries sync_no_delay set to true.
     */
    private SyncResult sync() {
        Bundle extras = new Bundle();
        extras.putBoolean("sync_no_delay", true);
        return CloudSyncTestSupport.sync(mContext, extras);
    }

    @Test
    public void aScannedPhotoGoesUpAndItsOriginalComesBackDown() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240401_101010.jpg", "2024:04:01 10:10:10");
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The row id is read before the upload because the download URI is built from it after the
        // local file is gone.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        // The album is found through the photo's localGroupId column.
        MediaAndAlbumOperations.doChangeAutoUpload(mContext, new long[]{Long.parseLong(
                DataLayerTestSupport.cloudValue(photo, "localGroupId"))}, true, true);
        signIn();

        assertFalse(sync().hasError());

        List<JSONObject> records = mServer.mediaRecords(mAccount.name);
        assertEquals(1, records.size());
        JSONObject record = records.get(0);
        // After the commit the server's record and the local row both read custom, the row carries
        // the server's id, and its localFlag is back to 0.
        assertEquals("custom", record.getString("status"));
        // The server stores the file by its sha1, and it must match the scanned bytes exactly.
        assertArrayEquals(bytes, mServer.file(record.getString("sha1")));
        assertEquals(record.getString("id"), DataLayerTestSupport.cloudValue(photo, "serverId"));
        assertEquals("custom", DataLayerTestSupport.cloudValue(photo, "serverStatus"));
        assertEquals("0", DataLayerTestSupport.cloudValue(photo, "localFlag"));

        // Deleting the local file leaves the loader nothing to read, so it has to download the
        // origin.
        assertTrue(photo.delete());
        // A successful load returns the downloaded file's path; any other outcome is shown in the
        // assertion message.
        Object downloaded = CloudSyncTestSupport.loadOrigin(CloudUriAdapter.getDownloadUri(id));
        assertTrue(String.valueOf(downloaded), downloaded instanceof String);
        // The original is written to a new path, not to the deleted one.
        assertNotEquals(photo.getPath(), downloaded);
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) downloaded).toPath()));
    }

    @Test
    public void aBusyServerIsAskedAgainAndTheRetryGoesThrough() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240403_101010.jpg", "2024:04:03 10:10:10");
        MediaAndAlbumOperations.doChangeAutoUpload(mContext, new long[]{Long.parseLong(
                DataLayerTestSupport.cloudValue(photo, "localGroupId"))}, true, true);
        signIn();
        // The server is set to answer with 503, and the checks below expect exactly two create
        // requests (one refused, one retried), a single stored record and a committed row.
        mServer.answerErrors(503, 0, 1);

        assertFalse(sync().hasError());

        // Create requests carry a path suffix, so they are counted by prefix.
        assertEquals(2, mServer.requests().stream().filter(path -> path.startsWith("/gallery/user/media/create/"))
                .count());
        assertEquals(1, mServer.mediaRecords(mAccount.name).size());
        assertEquals("custom", DataLayerTestSupport.cloudValue(photo, "serverStatus"));
    }

    @Test
    public void theUploadStopsWhenTheSyncIsTurnedOffWhileItsBlocksGoUp() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240404_101010.jpg", "2024:04:04 10:10:10");
        MediaAndAlbumOperations.doChangeAutoUpload(mContext, new long[]{Long.parseLong(
                DataLayerTestSupport.cloudValue(photo, "localGroupId"))}, true, true);
        signIn();
        // The callback runs when a block reaches the server and turns automatic sync off in the
        // middle of the upload.
        mServer.onBlock(() -> ContentResolver.setSyncAutomatically(mAccount, CloudSyncTestSupport.AUTHORITY, false));

        // The result is not checked here; only the requests made and the row's state are.
        sync();

        // A block went up, but no commit followed and the row never reached the custom state.
        assertTrue(mServer.requests().contains("/gallery/kss/block"));
        assertFalse(mServer.requests().stream().anyMatch(path -> path.startsWith("/gallery/user/media/commit/")));
        assertNotEquals("custom", DataLayerTestSupport.cloudValue(photo, "serverStatus"));
    }

    @Test
    public void signedOutNothingGoesUp() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240402_101010.jpg", "2024:04:02 10:10:10");

        // Without signIn the run reports one auth exception, sends no request and leaves serverId
        // unset.
        SyncResult syncResult = sync();

        assertEquals(1, syncResult.stats.numAuthExceptions);
        assertTrue(mServer.requests().isEmpty());
        assertNull(DataLayerTestSupport.cloudValue(photo, "serverId"));
    }
}
