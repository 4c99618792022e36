/*
 * Runs BurstPhotoProcessor in two ways. First, two secret JPEGs, each encrypted with a different
 * key, are served by an anonymous BaseDataSet and compressed into a video. A shadow encoder copies
 * its input to its output, and the suspend call runs under runBlocking on another thread while the
 * main thread idles the looper until a result is set. Second, a scanned shot's file is deleted
 * before saveBurstPhotoFileAndDb, which must return null and leave the shot's cloud row in place.
 */
package com.miui.gallery.ui.burst.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.burst.model.BurstPhotoResult;
import com.miui.gallery.util.CryptoUtil;
import com.miui.gallery.video.timeburst.Resolution;
import com.miui.gallery.video.timeburst.ResolutionLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The burst page's processor: a time burst made into a video. */
@RunWith(RobolectricTestRunner.class)
public class BurstPhotoProcessorTest {

    @After
    public void tearDown() throws Exception {
        // Codecs are cleared first, and background work is awaited before the database is reset,
        // so pending work finishes before its tables go away.
        ShadowMediaCodec.clearCodecs();
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecretBurstsFramesAreEachDecryptedWithTheirOwnKey() throws Exception {
        // Registers a video/avc encoder for this test whose callback copies each input buffer to
        // its output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret");
        dir.mkdirs();
        // The two shots get keys filled with 1 and 2, so a frame decrypted with the wrong key
        // would not decode as the JPEG it was made from.
        List<BaseDataItem> items = Arrays.asList(secretShot(dir, 1), secretShot(dir, 2));
        // The data set serves the prepared items by position; bindItem has nothing to fill.
        BaseDataSet set = new BaseDataSet() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            protected BaseDataItem createItem(int position) {
                return items.get(position);
            }

            @Override
            protected void bindItem(BaseDataItem item, int position) {
            }
        };

        AtomicReference<BurstPhotoResult> result = new AtomicReference<>();
        // runBlocking occupies the thread it runs on, so it runs on its own thread while the main
        // thread polls and idles the looper; an interrupt is rethrown unchecked.
        new Thread(() -> {
            try {
                // The progress callback ignores every event and returns Unit.
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                        new BurstPhotoProcessor().executeCompress(set, ResolutionLevel.P480, new Resolution(64, 48),
                                event -> Unit.INSTANCE, continuation)));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }).start();
        ViewTestSupport.idleUntil(() -> result.get() != null);

        // Code 0 with an existing output file is the result expected of a successful compress.
        assertEquals(0, result.get().getCode());
        assertTrue(new File(result.get().getPath()).exists());
    }

    @Test
    public void aKeptShotWhoseFileIsGoneKeepsItsRowAndIsNotReportedSaved() throws Exception {
        File shot = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_BURST1.jpg", "2024:06:10 10:00:00");
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(shot, "_id"));
        // The file is removed while its cloud row, whose _id was read above, stays in the
        // database.
        assertTrue(shot.delete());

        // The item carries the row's id as key, the now-missing path and a title; the call must
        // return null.
        assertNull(new BurstPhotoProcessor().saveBurstPhotoFileAndDb(Arrays.asList(
                new BaseDataItem().setKey(id).setFilePath(shot.getPath()).setTitle("IMG_BURST1"))));
        // The same _id is still found for the path, so the row was not deleted.
        assertEquals(String.valueOf(id), DataLayerTestSupport.cloudValue(shot, "_id"));
    }

    /** A JPEG shot encrypted with its own key, as the secret album keeps it. */
    private static BaseDataItem secretShot(File dir, int n) throws Exception {
        File plain = new File(dir, "plain" + n + ".jpg");
        // 64x48 matches the Resolution passed to executeCompress, and each shot gets its own solid
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(n == 1 ? Color.RED : Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 16-byte key filled with the shot's number, so the two keys differ.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) n);
        File shot = new File(dir, "IMG_BURST" + n + ".jpg");
        // encryptFile must report success; the returned item points at the encrypted file and
        // carries its key and secret flag.
        assertTrue(CryptoUtil.encryptFile(plain.getPath(), shot.getPath(), key));
        return new BaseDataItem().setFilePath(shot.getPath()).setSecretKey(key).setSecret(true);
    }
}
