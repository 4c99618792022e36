/*
 * Scans one photo and runs a save-copy task on a blank 40×30 bitmap. It idles the main looper
 * until the task's callback fires, then checks the folder contents, the copy's media row and the
 * latest toast. Teardown waits for the work thread before resetting the database, so background
 * work started by the task finishes first.
 */
package com.miui.gallery.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Save-a-copy of an edited picture: the copy is written beside the original and scanned into the gallery. */
@RunWith(RobolectricTestRunner.class)
public class SaveCopyTaskTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aCopyIsWrittenBesideTheOriginalAndScannedIn() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        Context context = RuntimeEnvironment.getApplication();
        // One-element arrays let the lambda write results that the test reads after idling, since
        // captured locals must be effectively final.
        Uri[] result = new Uri[1];
        boolean[] done = new boolean[1];
        new SaveCopyTask(context, Uri.fromFile(photo), uri -> {
            result[0] = uri;
            done[0] = true;
        }, null, false).execute(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ViewTestSupport.idleUntil(() -> done[0]);

        assertNotNull(result[0]);
        // Copies are found by the original's base name followed by an underscore. Exactly one must
        // exist: it has a .jpg name, a media row whose fileName matches that name, and the
        // original is still in place.
        File[] copies = photo.getParentFile().listFiles((dir, name) -> name.startsWith("IMG_1_"));
        assertEquals(1, copies.length);
        File copy = copies[0];
        assertNotEquals(photo, copy);
        assertTrue(copy.getName().endsWith(".jpg"));
        assertEquals(copy.getName(), DataLayerTestSupport.cloudValue(copy, "fileName"));
        // The toast text is the save_copy_saved string formatted with the copy's full path.
        assertEquals(context.getString(R.string.save_copy_saved, copy.getPath()), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
    }
}
