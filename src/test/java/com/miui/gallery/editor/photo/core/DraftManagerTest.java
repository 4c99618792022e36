package com.miui.gallery.editor.photo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor's drafts: a step changes the full-size picture, which is written out with the source's EXIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DraftManager manager;

    @After
    public void clear() {
        if (manager != null) {
            manager.clear();
        }
    }

    private File photo(int width, int height, int orientation) throws Exception {
        // The graphics library is loaded on this thread before the editor's render thread draws.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream());
        File file = folder.newFile("IMG_source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static DraftManager.Entry leftHalf() {
        return new DraftManager.Entry() {
            @Override
            protected Bitmap apply(Bitmap origin) {
                return Bitmap.createBitmap(origin, 0, 0, origin.getWidth() / 2, origin.getHeight());
            }
        };
    }

    @Test
    public void aCropIsWrittenUprightWithTheSourceExif() throws Exception {
        File source = photo(80, 60, ExifInterface.ORIENTATION_ROTATE_90);
        manager = new DraftManager(RuntimeEnvironment.getApplication());
        manager.initialize(Uri.fromFile(source));
        manager.save(leftHalf());
        assertEquals(1, manager.getStepCount());

        File target = folder.newFile("IMG_edited.jpg");
        assertTrue(manager.export(new FileOutputStream(target)));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), bounds);
        assertEquals(30, bounds.outWidth);
        assertEquals(80, bounds.outHeight);
        ExifInterface written = new ExifInterface(target);
        assertEquals("Maker", written.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ExifInterface.ORIENTATION_NORMAL, written.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    }

    @Test
    public void withoutAStepNothingIsWritten() throws Exception {
        manager = new DraftManager(RuntimeEnvironment.getApplication());
        manager.initialize(Uri.fromFile(photo(8, 6, ExifInterface.ORIENTATION_NORMAL)));
        File target = folder.newFile("IMG_none.jpg");

        assertFalse(manager.export(new FileOutputStream(target)));
        assertEquals(0, target.length());
    }
}
