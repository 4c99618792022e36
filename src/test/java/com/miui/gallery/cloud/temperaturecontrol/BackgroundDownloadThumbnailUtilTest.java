/*
 * Checks BackgroundDownloadThumbnailUtil.getThumbnailFilesTimeInfo against rows made by scanning a
 * photo and then updating its cloud row. One method carries both Before and After, so the database
 * is reset around each test.
 */
package com.miui.gallery.cloud.temperaturecontrol;

import static org.junit.Assert.assertEquals;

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

/**
 * The background thumbnail count: the synced owner rows that have no thumbnail file yet, by their time, newest
 * first; a row with a thumbnail and a row that waits for its upload are not counted.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadThumbnailUtilTest {

    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Scans a photo to create its row, then finds the row by its localFile path and sets the
     * server type and status, localFlag, mixedDateTime and thumbnailFile.
     */
    private static void cloudRow(Application app, String name, long time, int localFlag, String thumbnail)
            throws Exception {
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", name, "2024:05:01 10:00:00");
        ContentValues values = new ContentValues();
        values.put("serverType", 1);
        values.put("serverStatus", "custom");
        values.put("localFlag", localFlag);
        values.put("mixedDateTime", time);
        values.put("thumbnailFile", thumbnail);
        app.getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values, "localFile = ?",
                new String[]{file.getPath()});
    }

    @Test
    public void listsTheSyncedRowsWithoutThumbnailNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null and an empty thumbnail both count as missing. IMG_3 has a path and IMG_4 has
        // localFlag 7, so neither is counted. That leaves 3000 then 1000, newest first.
        cloudRow(app, "IMG_1.jpg", 1000L, 0, null);
        cloudRow(app, "IMG_2.jpg", 3000L, 0, "");
        cloudRow(app, "IMG_3.jpg", 2000L, 0, "/sdcard/thumb.jpg");
        cloudRow(app, "IMG_4.jpg", 4000L, 7, null);

        assertEquals(Arrays.asList(3000L, 1000L), BackgroundDownloadThumbnailUtil.getThumbnailFilesTimeInfo(app, false));
    }
}
