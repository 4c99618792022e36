package com.miui.gallery.editor.photo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.editors.crop.Crop;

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
        view.setCanvasBounds(new RectF(0, 0, 400, 400));
        view.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Crop crop = new Crop(RuntimeEnvironment.getApplication());
        view.install(crop);
        assertFalse(crop.isModified());

        crop.rotate();
        assertEquals(new RectF(0, 0, 20, 40), crop.getSampleSize());
        crop.setFixedAspectRatio(crop.getAvailableRatio().get(2));
        assertEquals("Square", crop.getAspectRatio().getName(RuntimeEnvironment.getApplication().getResources()));
        assertTrue(crop.isModified());

        DraftManager.Entry entry = crop.export();
        Bitmap preview = entry.apply(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        Bitmap origin = entry.apply(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(20, preview.getWidth());
        assertEquals(20, preview.getHeight());
        assertEquals(200, origin.getWidth());
        assertEquals(200, origin.getHeight());
    }
}
