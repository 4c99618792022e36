/*
 * Runs SFSFileTransferClient's upload and download against a local store server through two small
 * controllers. Uploader supplies the request and commit URLs and parameters and reads the server's
 * JSON answers; Downloader does the same for a download by id. The client checks the network,
 * sends a request, puts the blocks the answer lists as needed, then commits. The server's counters
 * show how many requests and block puts reached it. setUp allows three attempts with no wait, so
 * retries happen at once and a store that stays busy fails after three requests.
 */
package cn.sybedor.android.kss.transferclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.sybedor.android.kss.transferclient.controller.DownloadController;
import cn.sybedor.android.kss.transferclient.controller.impl.FileUploadController;
import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;

import com.xiaomi.micloudsdk.file.LocalFileStoreServer;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SFSFileTransferClientTest {
    private LocalFileStoreServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalFileStoreServer();
        mContext = RuntimeEnvironment.getApplication();
        // Three attempts as init() gives, without its 1-10 s waits between them.
        SFSFileTransferClient.initInner(mContext, 3, 0, 0);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /** A file goes up in blocks, a busy store makes the client retry and resume, and it comes down whole. */
    @Test
    public void uploadsInBlocksWithRetryAndDownloadsAgain() throws Exception {
        // 2 * 1024 * 1024 + 300_000 = 2,397,152 bytes, seeded so each run sends the same data.
        byte[] content = new byte[2 * 1024 * 1024 + 300_000]; // three blocks
        new Random(11).nextBytes(content);
        File file = new File(mContext.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), content);

        // The first block goes through, the second meets a busy store.
        mServer.failBlockPuts(1, 1);
        Uploader uploader = new Uploader(mServer.baseUrl());
        List<Long> progress = new ArrayList<>();
        // The progress callback keeps every sent count; only the last is checked, against the full
        // length.
        SFSFileTransferClient.upload(file, uploader, (sent, total) -> progress.add(sent), null);

        // Two requests: the first one, and the retry after the failed block put.
        assertEquals(2, mServer.uploadRequests.get());
        assertEquals(3, mServer.storedBlocks.get()); // the retry sent only the two missing blocks
        // The first answer asked for all three blocks and the retry's for two, because the block
        // stored before the failure was kept.
        assertEquals(List.of(3, 2), uploader.neededBlocks);
        assertNotNull(uploader.committedId);
        assertArrayEquals(content, mServer.storedFile(uploader.committedId));
        assertEquals(content.length, (long) progress.get(progress.size() - 1));

        // The same file again: the store has it, nothing is sent.
        SFSFileTransferClient.upload(file, new Uploader(mServer.baseUrl()), null, null);
        // One more request and no block put: the request counter goes from 2 to 3 and the block
        // counter stays at 3.
        assertEquals(3, mServer.uploadRequests.get());
        assertEquals(3, mServer.storedBlocks.get());

        File copy = new File(mContext.getCacheDir(), "copy.jpg");
        // The id recorded by onCommitUploadResponse is all the download needs.
        SFSFileTransferClient.download(copy, new Downloader(mServer.baseUrl(), uploader.committedId), null, null);
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
    }

    /** Failures that retrying cannot mend reach the caller: a store that stays busy, a missing file, no network. */
    @Test
    public void failuresReachTheCaller() throws Exception {
        File file = new File(mContext.getCacheDir(), "small.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        // Following the reading given above, block 0 fails more times than there are attempts, so
        // every attempt fails.
        mServer.failBlockPuts(0, 10);
        SFSFileTransferException busy = assertThrows(SFSFileTransferException.class,
                () -> SFSFileTransferClient.upload(file, new Uploader(mServer.baseUrl()), null, null));
        // Once attempts run out, the last retriable failure is the cause, after three requests.
        assertTrue(busy.getCause() instanceof RetriableException);
        assertEquals(3, mServer.uploadRequests.get());

        File copy = new File(mContext.getCacheDir(), "none.jpg");
        // An id the store does not know makes the download fail.
        assertThrows(SFSFileTransferException.class, () -> SFSFileTransferClient.download(copy,
                new Downloader(mServer.baseUrl(), "0000"), null, null));
        // A failed download leaves no file at the target path.
        assertTrue(!copy.exists());

        Uploader offline = new Uploader(mServer.baseUrl());
        offline.online = false;
        // checkNetwork throws before any request is sent, so the request counter stays at the 3
        // left by the busy case.
        assertThrows(SFSNetworkNotAvailableException.class, () -> SFSFileTransferClient.upload(file, offline, null, null));
        assertEquals(3, mServer.uploadRequests.get());
    }

    /** The app's upload controller as the gallery writes one: its own URLs, the block description as "kss". */
    private static class Uploader extends FileUploadController {
        final String baseUrl;
        /**
         * One entry per request answer that has a kss part: the length of its needed_blocks array.
         */
        final List<Integer> neededBlocks = new ArrayList<>();
        String committedId;
        boolean online = true;

        Uploader(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public void checkNetwork() throws SFSNetworkNotAvailableException {
            if (!online) {
                throw new SFSNetworkNotAvailableException();
            }
        }

        @Override
        public String getRequestUploadURL(int retryCountDown, RequestUploadParameter parameter) {
            return baseUrl + "/upload/request";
        }

        @Override
        public Map<String, String> getFileRequestUploadParams(int retryCountDown, RequestUploadParameter parameter) {
            Map<String, String> params = new HashMap<>();
            // The client's block description goes under kss and the file hash under sha1.
            params.put("kss", parameter.getKssString());
            params.put("sha1", parameter.getFileSHA1());
            return params;
        }

        @Override
        public Map<String, String> getRequestUploadHeaders() {
            return null;
        }

        @Override
        public boolean onRequestUploadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException {
            try {
                // Any non-zero code is a bad response, whatever data follows.
                if (result.getInt("code") != 0) {
                    throw new SFSRequestBadResponseException(new Exception(result.toString()));
                }
                JSONObject data = result.getJSONObject("data");
                if (data.has("kss")) {
                    neededBlocks.add(data.getJSONObject("kss").getJSONArray("needed_blocks").length());
                }
                // True only when the answer has no kss part and says fileExists; the second upload
                // of the same file shows that true means no blocks are sent.
                return !data.has("kss") && data.optBoolean("fileExists");
            } catch (JSONException e) {
                throw new SFSRequestBadResponseException(e);
            }
        }

        @Override
        public String getCommitUploadURL(int retryCountDown, CommitParameter parameter) {
            return baseUrl + "/upload/commit";
        }

        @Override
        public Map<String, String> getFileCommitUploadParams(int retryCountDown, CommitParameter parameter) {
            Map<String, String> params = new HashMap<>();
            params.put("kss", parameter.getKssString());
            return params;
        }

        @Override
        public Map<String, String> getCommitUploadHeaders() {
            return null;
        }

        @Override
        public void onCommitUploadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException {
            try {
                // The returned id is kept for reading the stored file and for the download.
                committedId = result.getJSONObject("data").getString("id");
            } catch (JSONException e) {
                throw new SFSRequestBadResponseException(e);
            }
        }

        @Override
        public boolean needEncryptFile() {
            return false;
        }

        @Override
        public boolean needUploadLargeThumbnail() {
            return false;
        }

        @Override
        public boolean needUploadSmallThumbnail() {
            return false;
        }

        @Override
        public ThumbnailUploadController getThumbnailUploadController() {
            return null;
        }
    }

    /**
     * Asks for a download by id. A missing or non-zero code is a bad response, and the file
     * description is the answer's data object.
     */
    private static class Downloader implements DownloadController {
        final String baseUrl;
        final String id;

        Downloader(String baseUrl, String id) {
            this.baseUrl = baseUrl;
            this.id = id;
        }

        @Override
        public void checkNetwork() {
        }

        @Override
        public String getRequestDownloadURL() {
            return baseUrl + "/download/request";
        }

        @Override
        public Map<String, String> getRequestDownloadParams(int retryCountDown) {
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            return params;
        }

        @Override
        public Map<String, String> getRequestDownloadHeaders() {
            return null;
        }

        @Override
        public void onRequestDownloadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException {
            // optInt falls back to -1, so an answer without a code counts as failed.
            if (result.optInt("code", -1) != 0) {
                throw new SFSRequestBadResponseException(new Exception(result.toString()));
            }
        }

        @Override
        public JSONObject getDownloadJson(JSONObject result) throws JSONException {
            return result.getJSONObject("data");
        }
    }
}
