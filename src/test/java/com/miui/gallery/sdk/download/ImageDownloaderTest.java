/*
 * Checks what downloading a cloud item's file returns for the row of a photo scanned onto the
 * device. Each test scans a photo and finds its media row's _id by file name through rowOf. It
 * builds a download uri from that id and passes it to CloudSyncTestSupport.load with a
 * DownloadType, then compares the result with a file path or an ErrorCode. The database is reset
 * before and after every test.
 */
package com.miui.gallery.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The picker's download of a picked cloud item's file: the file on the device is handed back, else it fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty media table, so rowOf's first match is the photo that
        // test just scanned.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing again after the test keeps these rows out of any test that runs next.
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Matches on the bare file name only and returns the _id of the first row found. The assertion
     * fails the test when the query gives no cursor or no row.
     */
    private static long rowOf(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"_id"}, "fileName=?", new String[]{file.getName()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void anOriginOnTheDeviceIsHandedBackAndOneOnlyInTheCloudFails() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240301_101010.jpg", "2024:03:01 10:10:10");
        long id = rowOf(photo);
        // The same uri is reused after the file is deleted, so both loads concern the same row.
        Uri uri = CloudUriAdapter.getDownloadUri(id);

        assertEquals(photo.getPath(), CloudSyncTestSupport.load(uri, DownloadType.ORIGIN));

        // The row stays in the database while its file is gone. Nothing in this test signs in, and
        // the load now reports NO_ACCOUNT instead of a path.
        assertTrue(photo.delete());
        assertEquals(ErrorCode.NO_ACCOUNT, CloudSyncTestSupport.load(uri, DownloadType.ORIGIN));
    }

    @Test
    public void aThumbnailDownloadTakesTheThumbnailFileBeforeTheOriginal() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240302_101010.jpg", "2024:03:02 10:10:10");
        long id = rowOf(photo);
        // Created next to the photo as an empty file, so it exists when the thumbnail load looks
        // for it.
        File thumbnail = new File(photo.getParentFile(), "thumb.jpg");
        assertTrue(thumbnail.createNewFile());
        ContentValues values = new ContentValues();
        values.put("thumbnailFile", thumbnail.getPath());
        // Writes the thumbnail path into the same row, selected by its _id, through the cloud
        // table's uri.
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "_id=?", new String[]{String.valueOf(id)});

        // THUMBNAIL returns the thumbnailFile path, while ORIGIN on the same row still returns the
        // photo's own path.
        assertEquals(thumbnail.getPath(),
                CloudSyncTestSupport.load(CloudUriAdapter.getDownloadUri(id), DownloadType.THUMBNAIL));
        assertEquals(photo.getPath(),
                CloudSyncTestSupport.load(CloudUriAdapter.getDownloadUri(id), DownloadType.ORIGIN));
    }

    @Test
    public void signedInAThumbnailThatIsNotOnTheDeviceIsNotReportedAsNoAccount() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240303_101010.jpg", "2024:03:03 10:10:10");
        long id = rowOf(photo);
        assertTrue(photo.delete());
        // With an account signed in, the same missing-file case gives PARAMS_ERROR, where the
        // first test got NO_ACCOUNT without one.
        CloudSyncTestSupport.signIn(RuntimeEnvironment.getApplication(), false);

        assertEquals(ErrorCode.PARAMS_ERROR,
                CloudSyncTestSupport.load(CloudUriAdapter.getDownloadUri(id), DownloadType.THUMBNAIL));
    }
}
