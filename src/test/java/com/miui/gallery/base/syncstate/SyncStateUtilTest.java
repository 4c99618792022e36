package com.miui.gallery.base.syncstate;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The sync state of the gallery's own cloud (the phone build's MiSyncProcessInfoImpl, picked by SyncStateUtil): what
 * waits for its upload is the scanned media of the albums that back up, what is synced is none of it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncStateUtilTest {

    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
        SyncStateUtil.mSyncProcessInfo = null;
    }

    private static long albumOf(Application app, long photoId) {
        try (Cursor cursor = app.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                new String[]{"localGroupId"}, "_id = ?", new String[]{String.valueOf(photoId)}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static void setAlbumBackup(Application app, long albumId, boolean on) {
        ContentValues values = new ContentValues();
        values.put("attributes", on ? 1 : 0);
        assertEquals(1, app.getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(albumId)}));
    }

    @Test
    public void scannedPhotosOfABackedUpAlbumWaitForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:05:02 10:00:00");
        long album = albumOf(app, Long.parseLong(DataLayerTestSupport.cloudValue(first, "_id")));

        setAlbumBackup(app, album, true);
        // Images (serverType 1) first, videos (2) second.
        assertArrayEquals(new long[]{first.length() + second.length(), 0}, SyncStateUtil.getDirtySize(app));
        // Nothing reached the cloud yet.
        assertArrayEquals(new int[]{0, 0}, SyncStateUtil.getSyncedCount(app));
        assertFalse(SyncStateUtil.hasSyncedData(app));

        // An album that does not back up has nothing waiting.
        setAlbumBackup(app, album, false);
        assertArrayEquals(new long[]{0, 0}, SyncStateUtil.getDirtySize(app));
    }
}
