package com.miui.gallery.editor.photo.editors.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.editors.base.EditorView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Doodle on the editor view: a stroke drawn on the shown picture is exported and painted on the full-size one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest {
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DraftManager manager;

    @After
    public void clear() {
        if (manager != null) {
            manager.clear();
        }
    }

    @Test
    public void aStrokeIsPaintedOnTheFullSizePicture() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        File file = folder.newFile("IMG_white.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        manager = new DraftManager(RuntimeEnvironment.getApplication());
        manager.initialize(Uri.fromFile(file));
        Bitmap preview = manager.getPreview();
        EditorView view = new EditorView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Doodle doodle = new Doodle();
        view.install(doodle);
        view.setBitmap(preview);
        doodle.setBrush(new BrushCap.Pen(Color.RED, 4));
        doodle.enterPaintMode();

        // The picture is shown 200x100 in the middle of the view (top 50): a line across its middle.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 190, 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 190, 100));
        assertTrue(doodle.canUndo());

        manager.save(doodle.export());
        File target = folder.newFile("IMG_doodle.jpg");
        assertTrue(manager.export(new FileOutputStream(target)));

        Bitmap result = BitmapFactory.decodeFile(target.getPath());
        assertEquals(400, result.getWidth());
        int stroke = result.getPixel(200, 100);
        assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 60);
        assertEquals(255, Color.green(result.getPixel(200, 20)), 8);
    }
}
