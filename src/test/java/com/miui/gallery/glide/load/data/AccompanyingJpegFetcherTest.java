/*
 * Builds a RAW .dng file with a JPEG beside its RAW folder, and gives that JPEG an Exif entry
 * whose text is a JSON comment with a filterId. Glide, once the model loader is registered, must
 * decode that JPEG for the RAW path. The input-stream fetcher must throw for a JPEG that carries
 * another filterId. Set-up and tear-down save and restore the static high-end flag, so the change
 * does not reach other tests.
 */
package com.miui.gallery.glide.load.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.miui.gallery.glide.load.model.AccompanyingJpegModelLoader;

import com.miui.gallery.domain.DeviceFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * A camera RAW photo shown fast through the JPEG the camera took with it: Glide loads that JPEG for the RAW file's
 * path; a JPEG that the camera filtered is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyingJpegFetcherTest {

    @Before
    public void setUp() {
        // A device that is not high-end shows a RAW photo fast.
        mHighEnd = DeviceFeature.isHighEndDevice;
        DeviceFeature.isHighEndDevice = false;
    }

    @After
    public void tearDown() {
        DeviceFeature.isHighEndDevice = mHighEnd;
    }

    /**
     * Holds the flag's value from before the test, from set-up until tear-down.
     */
    private boolean mHighEnd;

    @Test
    public void glideShowsARawPhotoThroughItsAccompanyingJpeg() throws Exception {
        // The filterId 66048 is the one the loader accepts in this test; the second test writes 7,
        // which the fetcher rejects.
        String raw = rawWithJpeg("IMG_20240301_100000", 66048);
        // Registered before the load; without it Glide has no loader for RawImage models.
        AccompanyingJpegModelLoader.register(RuntimeEnvironment.getApplication());
        Future<Bitmap> bitmap = Glide.with(RuntimeEnvironment.getApplication()).asBitmap()
                .load(new AccompanyingJpegModelLoader.RawImage(raw)).submit();
        // Glide's future refuses a blocking get on the main thread, so the wait runs on a worker
        // thread; the outer 15 s bound is longer than the inner 10 s, so the inner timeout is the
        // one reported.
        Bitmap shown = Executors.newSingleThreadExecutor().submit(() -> bitmap.get(10, TimeUnit.SECONDS))
                .get(15, TimeUnit.SECONDS);
        // 40 by 30 is the size of the JPEG written beside the RAW file, so the bitmap came from it
        // and not from the 4-byte .dng.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void aJpegWithAnotherCameraFilterIsNotTaken() throws Exception {
        String raw = rawWithJpeg("IMG_20240301_110000", 7);
        assertThrows(IllegalArgumentException.class, () -> new AccompanyingJpegFetcherForInputStream().load("file://" + raw));
    }

    /** DCIM/Camera/RAW/name.dng and, beside the RAW folder, name.jpg (4:3) with the camera's comment. */
    private static String rawWithJpeg(String name, int filterId) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File rawDir = new File(camera, "RAW");
        rawDir.mkdirs();
        File raw = new File(rawDir, name + ".dng");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            // The little-endian TIFF header, which DNG files start with; nothing else is written
            // to the RAW file.
            out.write(new byte[]{'I', 'I', 42, 0});
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        // The trailing NUL ends the ASCII value; the text is ASCII only, so its UTF-8 bytes are
        // the same.
        byte[] comment = ("{\"zoomMultiple\":1.0,\"filterId\":" + filterId + "}\0").getBytes(StandardCharsets.UTF_8);
        // The 4 bytes are the marker and length fields and the 6 are "Exif\0\0". The 26 are the
        // TIFF header (8), the entry count (2), one 12-byte entry and the next-IFD offset (4),
        // followed by the comment.
        ByteBuffer app1 = ByteBuffer.allocate(4 + 6 + 26 + comment.length);
        // The segment length counts itself but not the marker, hence capacity minus 2;
        // ByteBuffer's default big-endian order matches the 'MM' header.
        app1.putShort((short) 0xFFE1).putShort((short) (app1.capacity() - 2)).put("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
        app1.put(new byte[]{'M', 'M', 0, 42}).putInt(8).putShort((short) 1);
        // Type 2 is ASCII, with the count equal to the comment's length. Offset 26 points just
        // past the single IFD, and the 0 after it ends the IFD chain.
        app1.putShort((short) 0x9A00).putShort((short) 2).putInt(comment.length).putInt(26).putInt(0).put(comment);
        try (FileOutputStream out = new FileOutputStream(new File(camera, name + ".jpg"))) {
            // The two-byte start-of-image marker goes first, so the APP1 segment sits directly
            // after it, where Exif readers look.
            out.write(plain, 0, 2);
            out.write(app1.array());
            out.write(plain, 2, plain.length - 2);
        }
        return raw.getPath();
    }
}
