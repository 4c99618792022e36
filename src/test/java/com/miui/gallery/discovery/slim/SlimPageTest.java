/*
 * Scans two old photos and marks only the first as backed up: it gets a server id, the status
 * "custom" and local flag 0. The test then opens SlimActivity and waits for its result page. The
 * assertions read the cloud table and the files themselves: the first photo's row, bytes and Exif
 * SHA-1, and the second photo's path and bytes. setUp serves MediaStore through a test provider
 * and grants the scan permission. tearDown takes the activity through pause, stop and destroy
 * before the database and entity manager are reset again.
 */
package com.miui.gallery.discovery.slim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.SlimActivity;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The slim page (SlimActivity with SlimFragment) runs SpaceSlimmer: a backed-up photo older than the strategy's
 * life before slimming gives up its local original for a thumbnail that keeps the original's SHA-1 in its Exif, and
 * its row keeps only the thumbnail; a photo that is not backed up is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class SlimPageTest {
    /**
     * Null until the test builds the activity, so tearDown skips the teardown steps if the test
     * failed before that.
     */
    private ActivityController<SlimActivity> mController;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        // The MediaStore authority is served by the test provider in place of the system's.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void slimFreesBackedUpOriginalsAndKeepsTheirThumbnails() throws Exception {
        File synced = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:01 10:00:00");
        File localOnly = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:01:02 10:00:00");
        // Sixty days in milliseconds: 60 × 24 × 3600 × 1000 = 5,184,000,000. The long literal 60L
        // keeps this product from overflowing int.
        long old = System.currentTimeMillis() - 60L * 24 * 3600 * 1000;
        // setLastModified returns false when it fails; both calls must succeed or the photos would
        // not look old.
        assertTrue(synced.setLastModified(old) && localOnly.setLastModified(old));
        String sha1 = DataLayerTestSupport.cloudValue(synced, "sha1");
        // The scanned row's sha1 must match the file's own hash, since it is compared later with
        // the value read from the thumbnail's Exif.
        assertEquals(FileUtils.getSha1(synced.getPath()), sha1);
        long syncedId = Long.parseLong(DataLayerTestSupport.cloudValue(synced, "_id"));
        // These three values make the row look backed up; the update finds the row by its _id.
        ContentValues values = new ContentValues();
        values.put("serverId", "12345");
        values.put("serverStatus", "custom");
        values.put("localFlag", 0);
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, values, "_id = ?", new Object[]{syncedId});
        // Taken before the slim page runs, to prove afterwards that the second photo's bytes did
        // not change.
        String localOnlySha1 = FileUtils.getSha1(localOnly.getPath());

        mController = Robolectric.buildActivity(SlimActivity.class).setup();
        View page = mController.get().findViewById(R.id.ok);
        // The ok button is shown only once slimming has ended, so the test waits for it before it
        // reads the title.
        ViewTestSupport.idleUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.slim_result_title),
                ((TextView) mController.get().findViewById(R.id.primary_text)).getText().toString());

        // The backed-up row: no local original, its thumbnail at the file's place, known by the original's SHA-1.
        try (android.database.Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localFile, thumbnailFile FROM cloud WHERE _id = " + syncedId)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.isNull(0));
            assertEquals(synced.getAbsolutePath(), cursor.getString(1));
        }
        assertTrue(synced.isFile());
        // Same path but different bytes: the file now holds the thumbnail, not the original.
        assertNotEquals(sha1, FileUtils.getSha1(synced.getPath()));
        assertEquals(sha1, CloudUtils.readSha1FromExif(synced.getPath()));
        // The photo that is not backed up keeps its original.
        assertEquals(localOnly.getPath(), DataLayerTestSupport.cloudValue(localOnly, "localFile"));
        // Equal hashes show the bytes are unchanged, not only the path.
        assertEquals(localOnlySha1, FileUtils.getSha1(localOnly.getPath()));
    }
}
