/*
 * Fetches the layer render listener that nexEngine hands out and calls it once per frame time with
 * a LayerRenderer that notes when drawBitmap runs. The overlay is added before any frame and the
 * lock is set before any frame, so the frame times in the result show exactly which passes drew
 * it.
 */
package com.lanlaza.nexeditorsdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's overlay pass: an overlay is drawn in [start, end) and once more on the frame after it leaves. */
@RunWith(RobolectricTestRunner.class)
public class OverlayRenderTest {

    /** Notes the frame times at which a layer was drawn. */
    static class Frames extends LayerRenderer {
        final List<Integer> drawn = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top) {
            // getCurrentTime returns what render set just before this pass, so each entry is the
            // frame time of one draw.
            drawn.add(getCurrentTime());
        }
    }

    /**
     * A 4x4 bitmap that is not animated and always has bitmap id 1; only start and end vary
     * between tests.
     */
    private static nexOverlayItem sticker(int start, int end) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return new nexOverlayItem(new nexOverlayImage("sticker", 4, 4, new nexOverlayImage.runTimeMakeBitMap() {
            public int getBitmapID() {
                return 1;
            }

            public Bitmap makeBitmap() {
                return bitmap;
            }

            public boolean isAniMate() {
                return false;
            }
        }), 10, 20, start, end);
    }

    /**
     * One Frames instance serves all the times, so drawn builds up in the order given, with at
     * most one draw of this overlay per pass in these tests.
     */
    private static List<Integer> render(nexEngine engine, int... times) {
        NexEditor.OnLayerRenderListener pass = engine.getLayerRenderListener();
        Frames frames = new Frames();
        for (int time : times) {
            frames.setCurrentTime(time);
            pass.onRenderLayers(frames);
        }
        return frames.drawn;
    }

    @Test
    public void anOverlayIsDrawnInItsRangeAndOnTheFrameAfter() {
        nexEngine engine = new nexEngine(RuntimeEnvironment.getApplication(), new NexEditor());
        engine.addOverlay(sticker(2000, 5000));

        // 1000 is before the start; 2000 and 4999 fall in the range; 5000 is the first frame past
        // the end and is drawn once more; 5500 and 6000 draw nothing.
        assertEquals(List.of(2000, 4999, 5000), render(engine, 1000, 2000, 4999, 5000, 5500, 6000));
    }

    @Test
    public void nothingIsDrawnWhileTheLayersAreLocked() {
        nexEngine engine = new nexEngine(RuntimeEnvironment.getApplication(), new NexEditor());
        engine.addOverlay(sticker(0, 5000));
        // The lock is set before the first pass, so even frames inside the range draw nothing.
        engine.setOverlayLock(true);

        assertEquals(List.of(), render(engine, 1000, 2000));
    }
}
