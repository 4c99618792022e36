package com.miui.gallery.gallerywidget.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.ui.obsoletes.EditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The widget editor's crop frame: the photo under the widget's rounded frame, as its crop is kept (fractions of
 * the photo) and as a pan moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetEditorPluginTest {

    private static WidgetEditorPlugin frameOn(EditorView view) {
        Context context = RuntimeEnvironment.getApplication();
        WidgetEditorPlugin plugin = new WidgetEditorPlugin(context, IWidgetProviderConfig.WidgetSize.SIZE_2_2, 1f);
        view.install(plugin);
        view.setBitmap(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1200);
        plugin.adjustCropArea();
        return plugin;
    }

    @Test
    public void aSavedCropFramesTheSamePartAgainAndAPannedPhotoSpringsBackOverTheFrame() {
        EditorView view = new EditorView(RuntimeEnvironment.getApplication());
        WidgetEditorPlugin plugin = frameOn(view);

        // The square frame of a 2x2 widget over a saved square crop of the photo.
        plugin.setImageCropInfo(new float[]{0.1f, 0.2f, 0.5f, 0.7f});
        plugin.getImageMatrix().mapRect(plugin.getImageDisplayBounds(), plugin.getImageBounds());
        float[] crop = plugin.geImageCropInfo();
        assertEquals(0.1f, crop[0], 0.01f);
        assertEquals(0.2f, crop[1], 0.01f);
        assertEquals(0.5f, crop[2], 0.01f);
        assertEquals(0.7f, crop[3], 0.01f);

        // A drag far to the right leaves the frame's left side uncovered; on release the photo moves back.
        long t = SystemClock.uptimeMillis();
        RectF frame = new RectF(plugin.getCropAreaRectF());
        float x = frame.centerX();
        float y = frame.centerY();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 150, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 1500, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        RectF shown = new RectF();
        plugin.getImageMatrix().mapRect(shown, plugin.getImageBounds());
        assertTrue(shown.left <= frame.left + 0.5f && shown.right >= frame.right - 0.5f);
        assertTrue(shown.top <= frame.top + 0.5f && shown.bottom >= frame.bottom - 0.5f);
    }
}
