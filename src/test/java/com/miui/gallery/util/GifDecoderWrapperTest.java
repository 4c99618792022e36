/*
 * Builds GIFs in memory with ImageIO through gif(), one 20×16 solid-colour frame per colour given,
 * and feeds them to GifDecoderWrapper with a listener that collects each frame bitmap. After
 * startPushModel the tests idle until the expected frames arrive. A truncated file is expected to
 * fail already in the constructor.
 */
package com.miui.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.miui.gallery.ViewTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A GIF played through GifDecoderWrapper: its frames come to the listener in order, a one-frame GIF's frame too,
 * and a broken file gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderWrapperTest {

    @Test
    public void theFramesOfAGifComeInOrder() throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        GifDecoderWrapper decoder = new GifDecoderWrapper(new ByteArrayInputStream(
                gif(java.awt.Color.RED, java.awt.Color.BLUE)), frames::add);
        // A 20×16 image is expected to fit within the OpenGL texture size limit.
        assertEquals(true, decoder.couldFitOpenGLTextureSize());
        decoder.startPushModel();
        // The test waits for at least two frames, because playback may deliver more than one pass
        // before stop is called.
        ViewTestSupport.idleUntil(() -> frames.size() >= 2);
        decoder.stop();
        // Width 20 matches the BufferedImage that gif() creates.
        assertEquals(20, frames.get(0).getWidth());
        assertEquals(Color.RED, frames.get(0).getPixel(5, 5));
        assertEquals(Color.BLUE, frames.get(1).getPixel(5, 5));
    }

    @Test
    public void aGifOfOneFrameShowsIt() throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        new GifDecoderWrapper(new ByteArrayInputStream(gif(java.awt.Color.RED)), frames::add).startPushModel();
        ViewTestSupport.idleUntil(() -> frames.size() == 1);
        assertEquals(Color.RED, frames.get(0).getPixel(5, 5));
    }

    @Test
    public void aGifCutBeforeItsFirstFrameEndsIsRefused() throws Exception {
        byte[] gif = gif(java.awt.Color.RED);
        // Removing the last three bytes leaves the single frame incomplete, and the constructor
        // must throw IOException.
        byte[] cut = java.util.Arrays.copyOf(gif, gif.length - 3);
        assertThrows(java.io.IOException.class, () -> new GifDecoderWrapper(new ByteArrayInputStream(cut), frame -> {
        }));
    }

    private static byte[] gif(java.awt.Color... colors) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Takes the first GIF writer that ImageIO has registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            // A write sequence lets several images go into one GIF, one frame per writeToSequence
            // call.
            writer.prepareWriteSequence(null);
            for (java.awt.Color color : colors) {
                // An RGB image without alpha, so each frame is an opaque solid colour.
                BufferedImage image = new BufferedImage(20, 16, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, 20, 16);
                g.dispose();
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            // Ending the sequence finishes the GIF stream before the bytes are taken.
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }
}
