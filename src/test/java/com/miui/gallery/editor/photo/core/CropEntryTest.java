/*
 * Drives the crop editor on a 40 × 20 bitmap and the long-screenshot crop view on a 10 × 100
 * bitmap, then applies each exported entry to pictures of other sizes. The first test turns the
 * picture and picks the third listed ratio. It then checks the sample size and the cut of both a
 * preview and a picture ten times larger. The second test drags the two bars with synthetic touch
 * events and checks the ratios they store and the height of the cut.
 */
package com.miui.gallery.editor.photo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.editors.crop.Crop;
import com.miui.gallery.editor.photo.editors.longscreenshotcrop.LongScreenshotCropEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crop editor's rules, as its entry applies them to the preview and to the full-size picture: a quarter turn
 * turns the frame, a ratio holds the window to it, and the window is kept relative so that both sizes are cut alike.
 */
@RunWith(RobolectricTestRunner.class)
public class CropEntryTest {

    @Test
    public void aTurnAndASquareWindowCutThePreviewAndTheFullPictureAlike() {
        EditorView view = new EditorView(RuntimeEnvironment.getApplication());
        // The canvas is 400 × 400 while the bitmap is 40 × 20, so the sample size, not the canvas,
        // gives the picture's frame.
        view.setCanvasBounds(new RectF(0, 0, 400, 400));
        view.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Crop crop = new Crop(RuntimeEnvironment.getApplication());
        view.install(crop);
        // A freshly installed crop with no changes must not count as modified.
        assertFalse(crop.isModified());

        crop.rotate();
        // After one quarter turn the 40 × 20 frame becomes 20 × 40.
        assertEquals(new RectF(0, 0, 20, 40), crop.getSampleSize());
        // Index 2 of the available ratios is the square one, as the name check that follows
        // confirms.
        crop.setFixedAspectRatio(crop.getAvailableRatio().get(2));
        assertEquals("Square", crop.getAspectRatio().getName(RuntimeEnvironment.getApplication().getResources()));
        assertTrue(crop.isModified());

        DraftManager.Entry entry = crop.export();
        // Worked through: the preview turns to 20 × 40 and its square window is 20 × 20; the 400 ×
        // 200 original turns to 200 × 400 and gets a 200 × 200 window, the same fractions at ten
        // times the size.
        Bitmap preview = entry.apply(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Bitmap origin = entry.apply(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(20, preview.getWidth());
        assertEquals(20, preview.getHeight());
        assertEquals(200, origin.getWidth());
        assertEquals(200, origin.getHeight());
    }

    @Test
    public void draggingTheLongScreenshotsBarsCutsItsEnds() {
        LongScreenshotCropEditorView view = new LongScreenshotCropEditorView(RuntimeEnvironment.getApplication());
        view.setBitmap(Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888));
        view.setBounds(new RectF(0, 0, 100, 1000));
        // The picture shows as 100 x 1000: the top bar goes down to 200, the bottom bar up to 900.
        drag(view, 0, 200);
        drag(view, 1000, 900);
        // Top ratio 200 / 1000 = 0.2; bottom ratio (1000 − 900) / 1000 = 0.1.
        assertEquals(0.2f, view.getTopRatio(), 0.001f);
        assertEquals(0.1f, view.getBottomRatio(), 0.001f);

        // Applied to a 100 × 1000 bitmap: the height is 1000 × (1 − 0.2 − 0.1) = 700 and the width
        // stays 100.
        Bitmap cut = view.export().apply(Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(100, cut.getWidth());
        assertEquals(700, cut.getHeight());
    }

    /**
     * Sends a down at y = from, then a move and an up at y = to, all at x = 50 and 10 ms apart;
     * the down must be taken by the view.
     */
    private static void drag(LongScreenshotCropEditorView view, float from, float to) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0);
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, to, 0);
        MotionEvent up = MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, to, 0);
        assertTrue(view.onTouchEvent(down));
        view.onTouchEvent(move);
        view.onTouchEvent(up);
        // The events came from MotionEvent's pool, so they are returned to it.
        down.recycle();
        move.recycle();
        up.recycle();
    }
}
