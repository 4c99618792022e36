package com.miui.gallery.util;

import android.app.Application;
import android.content.ContentValues;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tipping off photos of others (the picker's tip-off page hands the picked server ids to TipOffUtils): each tipped
 * row is marked (localFlag 19) and its local files go; a photo that was not tipped keeps its file.
 */
@RunWith(RobolectricTestRunner.class)
public class TipOffUtilsTest {

    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** A scanned photo that came from the cloud under {@code serverId}. */
    private static File syncedPhoto(Application app, String name, String serverId) throws Exception {
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", name, "2024:05:01 10:00:00");
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("serverStatus", "custom");
        app.getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values, "localFile = ?",
                new String[]{file.getPath()});
        return file;
    }

    @Test
    public void tippedOffPhotosAreMarkedAndTheirFilesDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = syncedPhoto(app, "IMG_1.jpg", "1001");
        File second = syncedPhoto(app, "IMG_2.jpg", "1002");
        File kept = syncedPhoto(app, "IMG_3.jpg", "1003");

        TipOffUtils.Companion.updateFileAndDB(Arrays.asList("1001", "1002"), false);

        assertEquals("19", DataLayerTestSupport.cloudValue(first, "localFlag"));
        assertEquals("19", DataLayerTestSupport.cloudValue(second, "localFlag"));
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
        assertFalse("19".equals(DataLayerTestSupport.cloudValue(kept, "localFlag")));
    }
}
