/*
 * Checks that a temporary file handed to TempFileCollector, and already scanned into the gallery,
 * is gone both from disk and from the gallery's media table after the collector clears its files.
 * Set-up resets the database and entity manager and registers a test media store provider under
 * the MediaStore authority, so media store calls in the test reach that provider. Tear-down resets
 * both again.
 */
package com.miui.gallery.video.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.provider.MediaStore;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video editor's temporary files that reached the gallery are deleted through the gallery when it leaves. */
@RunWith(RobolectricTestRunner.class)
public class TempFileCollectorTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void collectedTempFilesAreDeletedOnce() throws Exception {
        File temp = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_temp.jpg", "2024:05:01 10:00:00");
        // The gallery id is read before the delete, because afterwards there is no row to read it
        // from.
        String id = DataLayerTestSupport.cloudValue(temp, "_id");
        TempFileCollector.add(temp.getPath());

        TempFileCollector.deleteAllTempFile(RuntimeEnvironment.getApplication());

        assertFalse(temp.exists());
        // Finding no row for that id shows the gallery's table was updated, not only the file
        // system.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(GalleryContract.Media.URI,
                new String[]{"_id"}, "_id = ?", new String[]{id}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
