/*
 * Drives ThumbnailUploader against a local store server. Each test opens an upload on the store
 * and wraps the store's URL, the meta and a fixed key into a KssUploadInfo. It then uploads a temp
 * file and checks three things: what the store kept, the commit string left in the UploadContext,
 * and whether the info was marked broken. Stored bytes are run back through RC4Encoder with the
 * same key before comparing, so they match the plain content only if the uploader coded them with
 * that key. A store told to answer with a stat shows how the uploader retries or fails.
 */
package cn.sybedor.android.kss.thumbnail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.exception.SessionExpiredException;
import cn.sybedor.android.http.KscHttpTransmitter;
import cn.sybedor.android.kss.IKssUploadRequestResult;
import cn.sybedor.android.kss.RC4Encoder;
import cn.sybedor.android.kss.upload.KssUploadFile;
import cn.sybedor.android.kss.upload.KssUploadInfo;
import cn.sybedor.android.kss.upload.UploadEncryptInfo;
import cn.sybedor.android.kss.upload.UploadFileInfo;
import cn.sybedor.android.utils.Encode;

import com.xiaomi.micloudsdk.file.LocalFileStoreServer;
import com.xiaomi.opensdk.file.model.UploadContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailUploaderTest {
    /**
     * The key every request result hands out and that rc4() uses to read stored bytes back; the
     * round trip matches only if both sides use these same bytes.
     */
    private static final byte[] SECURE_KEY = "thumbnail-secure-key".getBytes();

    private LocalFileStoreServer mStore;
    private File mThumbnail;
    private byte[] mContent;

    @Before
    public void setUp() throws Exception {
        mStore = new LocalFileStoreServer();
        // 40 * 1024 + 7 = 40967 bytes, and the fixed seed makes the same bytes on every run.
        mContent = new byte[40 * 1024 + 7];
        new Random(7).nextBytes(mContent);
        // The content is also written to a temp file, which is what the uploader is given;
        // tearDown deletes it.
        mThumbnail = File.createTempFile("thumb", ".jpg");
        Files.write(mThumbnail.toPath(), mContent);
    }

    @After
    public void tearDown() {
        mStore.close();
        mThumbnail.delete();
    }

    /** The request step's result as the app's requestor would hand it: the store's node, the upload's meta, the key. */
    private KssUploadInfo requestUpload(String meta) throws Exception {
        // Every index gets this one Block, so after an upload getBlock(0) shows whatever the
        // uploader set on it.
        IKssUploadRequestResult.Block block = new IKssUploadRequestResult.Block();
        IKssUploadRequestResult result = new IKssUploadRequestResult() {
            @Override
            public String[] getNodeUrls() {
                return new String[] {mStore.baseUrl()};
            }

            @Override
            public String getFileMeta() {
                return meta;
            }

            @Override
            public byte[] getSecureKey() {
                return SECURE_KEY;
            }

            @Override
            public Block getBlock(int index) {
                return block;
            }
        };
        // The SHA-1 is taken from mContent at call time, not from the file, so rewriting the file
        // afterwards leaves the info describing the old content.
        return new KssUploadInfo(new UploadFileInfo(Encode.SHA1Encode(new ByteArrayInputStream(mContent))), result);
    }

    private static byte[] rc4(byte[] data) throws Exception {
        // Decoding works in place, so the clone keeps the store's array unchanged.
        byte[] copy = data.clone();
        new RC4Encoder(SECURE_KEY).decode(copy, 0, copy.length);
        return copy;
    }

    /** A thumbnail goes to the store coded with the secure key; the commit string names what the store holds. */
    @Test
    public void uploadsACodedThumbnailAndLeavesItsCommitString() throws Exception {
        UploadContext context = new UploadContext(UploadEncryptInfo.Factory.create(false));
        KssUploadInfo info = requestUpload(mStore.openThumbnailUpload());

        new ThumbnailUploader(new KscHttpTransmitter(), context).upload(new KssUploadFile(mThumbnail), info, null);

        JSONObject commit = new JSONObject(context.getThumbnailCommitString());
        // The commit string's sha1 names the stored file, and its size is the plain length, 40967.
        byte[] stored = mStore.storedFile(commit.getString("sha1"));
        assertEquals(mContent.length, commit.getLong("size"));
        assertArrayEquals(mContent, rc4(stored));
        assertTrue(info.getRequestResult().getBlock(0).exist);
    }

    /** A busy store (a retriable stat) is asked again; a session the store does not know ends the upload as broken. */
    @Test
    public void retriesABusyStoreAndGivesUpOnAnUnknownSession() throws Exception {
        UploadContext context = new UploadContext(UploadEncryptInfo.Factory.create(false));
        KssUploadInfo info = requestUpload(mStore.openThumbnailUpload());
        // The store answers two thumbnail uploads with a retriable stat; the upload still
        // completes and the info stays unbroken.
        mStore.answerThumbnailUploads("ERR_SERVER_EXCEPTION", 2);
        new ThumbnailUploader(new KscHttpTransmitter(), context).upload(new KssUploadFile(mThumbnail), info, null);
        assertFalse(info.isBroken());
        assertArrayEquals(mContent, rc4(mStore.storedFile(new JSONObject(context.getThumbnailCommitString()).getString("sha1"))));

        // A meta the store never opened counts as an unknown session: it ends in
        // SessionExpiredException and the info is marked broken.
        KssUploadInfo expired = requestUpload("a-meta-the-store-never-gave");
        try {
            new ThumbnailUploader(new KscHttpTransmitter(), context).upload(new KssUploadFile(mThumbnail), expired, null);
            fail();
        } catch (SessionExpiredException expected) {
            assertTrue(expired.isBroken());
        }
    }

    /** A store that keeps failing with a non-retriable stat, and a file changed since the request, fail the upload. */
    @Test
    public void failsOnAStoreErrorAndOnAChangedFile() throws Exception {
        UploadContext context = new UploadContext(UploadEncryptInfo.Factory.create(false));
        KssUploadInfo info = requestUpload(mStore.openThumbnailUpload());
        // One answer with a non-retriable stat is enough to fail, and the stat comes back as the
        // exception message.
        mStore.answerThumbnailUploads("ERR_QUOTA_EXCEEDED", 1);
        try {
            new ThumbnailUploader(new KscHttpTransmitter(), context).upload(new KssUploadFile(mThumbnail), info, null);
            fail();
        } catch (KscException expected) {
            assertEquals("ERR_QUOTA_EXCEEDED", expected.getMessage());
            assertTrue(info.isBroken());
        }

        KssUploadInfo changed = requestUpload(mStore.openThumbnailUpload());
        // The file is rewritten after the request, so it no longer matches the hash the request
        // recorded, and the upload ends with error code 403002.
        Files.write(mThumbnail.toPath(), new byte[] {1, 2, 3});
        try {
            new ThumbnailUploader(new KscHttpTransmitter(), context).upload(new KssUploadFile(mThumbnail), changed, null);
            fail();
        } catch (KscException expected) {
            assertEquals(403002, expected.getErrorCode());
        }
    }
}
