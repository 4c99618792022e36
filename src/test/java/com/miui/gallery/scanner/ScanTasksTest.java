/*
 * Exercises the scanner through MediaScannerService and ScannerEngine for whole task kinds: trash
 * for files another app deletes, the start scan, the media-store fast scan, and leftover trash
 * records. setUp clears the database and the entity manager and grants the media and storage
 * permissions. tearDown waits for LocationGenerator's place-naming work to end before clearing
 * both again. In several tests the scan is only queued, by ExternalDeleteTrashManager or
 * ScannerEngine.start, and runStartedService takes that intent, runs the service with it and waits
 * until the service stops itself. The other tests call ScannerEngine.scan directly with scene 0.
 */
package com.miui.gallery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.data.LocationGenerator;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.core.MediaScannerService;
import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.convertor.internal.base.UnhandledScanTaskRecordScanner;
import com.miui.gallery.trash.ExternalDeleteTrashManager;
import com.miui.gallery.util.deprecated.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * The scanner's task kinds through its service: a file that another app deletes goes into the trash bin (scene 23);
 * the scan of a start (classical scan, scene 0) takes the camera, the shared albums' files and the trash.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTasksTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() throws Exception {
        // The classical scan names places off the thread (LocationGenerator): let that end before the database goes.
        Field running = LocationGenerator.class.getDeclaredField("running");
        running.setAccessible(true);
        // Reads LocationGenerator's private running flag from its singleton through reflection.
        AtomicBoolean naming = (AtomicBoolean) running.get(LocationGenerator.Companion.getInstance());
        // Polls up to 100 times at 50 ms each, about five seconds, and then carries on whether or
        // not the flag has cleared.
        for (int i = 0; i < 100 && naming.get(); i++) {
            Thread.sleep(50);
        }
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Writes a 16×12 JPEG into a folder given relative to external storage, with a capture time
     * but no offset; these tests check rows and paths, not dateTaken.
     */
    private static File jpeg(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2023:07:01 09:00:00");
        exif.saveAttributes();
        return file;
    }

    private int count(Uri uri, String selection, String... args) {
        // Only _id is fetched, since the caller needs just the number of matching rows.
        try (Cursor cursor = mApp.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null)) {
            return cursor.getCount();
        }
    }

    /** Another app deletes the file: the manager hands it to the scanner service, whose trash scan keeps it. */
    private void deleteByOtherApp(File file) throws Exception {
        // The second argument names the package that deleted the file; the call queues a service
        // start, which runStartedService picks up.
        ExternalDeleteTrashManager.Companion.handleExternalDelete(file.getPath(), "com.example.files", null);
        runStartedService();
    }

    /** Runs the scanner service as the last startService asked for it, until it stops itself. */
    private void runStartedService() throws Exception {
        // Takes one started intent off Robolectric's record; null would mean nothing asked for the
        // service.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1; the scan finishes
        // off the test thread, so the loop below waits for it.
        MediaScannerService service = Robolectric.buildService(MediaScannerService.class, intent).create()
                .startCommand(0, 1).get();
        // Up to 200 polls of 50 ms each, about ten seconds, before the assertion decides.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Cursor trashRows() {
        // The column order fixes the indexes the tests read: fileName 0, albumPath 1,
        // trashFilePath 2, size 3, mimeType 4.
        return mApp.getContentResolver().query(GalleryContract.TrashBin.TRASH_BIN_URI,
                new String[]{"fileName", "albumPath", "trashFilePath", "size", "mimeType"}, null, null, null);
    }

    @Test
    public void fileDeletedByAnotherAppBecomesATrashRowWithItsFileInTheTrashFolder() throws Exception {
        File file = jpeg("DCIM/Camera", "IMG_1.jpg");
        long size = file.length();
        deleteByOtherApp(file);

        // The deleted file is gone from its folder; only the trash copy remains.
        assertFalse(file.exists());
        try (Cursor rows = trashRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("IMG_1.jpg", rows.getString(0));
            assertEquals("DCIM/Camera", rows.getString(1));
            File kept = new File(rows.getString(2));
            // The kept copy sits in DCIM/.globalTrash under the original name with a leading dot.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/.globalTrash/.IMG_1.jpg"), kept);
            assertTrue(kept.isFile());
            // The row records the byte size that the file had before it was deleted.
            assertEquals(size, rows.getLong(3));
            assertEquals("image/jpeg", rows.getString(4));
        }
    }

    @Test
    public void aFileOfARecordedNameFromAnotherFolderGetsARowOfItsOwn() throws Exception {
        deleteByOtherApp(jpeg("DCIM/Camera", "IMG_2.jpg"));
        // A file of that name deleted from another folder is another item.
        deleteByOtherApp(jpeg("Pictures/Saved", "IMG_2.jpg"));
        // Two rows, even though both files are named IMG_2.jpg: the album path tells them apart.
        assertEquals(2, count(GalleryContract.TrashBin.TRASH_BIN_URI, null));
        assertEquals(1, count(GalleryContract.TrashBin.TRASH_BIN_URI, "fileName = ? AND albumPath = ?", "IMG_2.jpg", "Pictures/Saved"));
    }

    @Test
    public void scanOfAStartTakesTheCameraSharedImagesAndCleansTheTrash() throws Exception {
        File camera = jpeg("DCIM/Camera", "IMG_1.jpg");
        // A shared album's image that the first sync listed and whose file lies in the sharer folder.
        Preference.sSetFirstSynced();
        // The sharer folder holds the shared image's file, but no row names that path yet.
        File shared = jpeg("MIUI/Gallery/cloud/sharer", "S1.jpg");
        ContentValues share = new ContentValues();
        share.put("fileName", "S1.jpg");
        // localGroupId 7 ties the row to a shared album; the assertion below looks the row up by
        // the same value.
        share.put("localGroupId", 7);
        share.put("serverType", 1);
        mApp.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, share);
        // A trashed row whose file is gone.
        ContentValues trashed = new ContentValues();
        trashed.put("fileName", "gone.jpg");
        trashed.put("serverType", 1);
        trashed.put("localFlag", 2);
        // localFile points beside the camera image at a file that is never written.
        trashed.put("localFile", new File(camera.getParentFile(), "gone.jpg").getPath());
        mApp.getContentResolver().insert(GalleryContract.Cloud.CLOUD_URI, trashed);

        // start only queues the service; runStartedService runs it to its end.
        ScannerEngine.getInstance().start();
        runStartedService();

        // The camera image now has a cloud row with its path as localFile.
        assertEquals(1, count(GalleryContract.Cloud.CLOUD_URI, "localFile=?", camera.getPath()));
        // The shared row that had only a file name now carries the file's path.
        assertEquals(1, count(GalleryContract.ShareImage.SHARE_URI, "localFile=? AND localGroupId=7", shared.getPath()));
        assertTrue(Preference.sIsShareImageScanned());
        // The trashed row whose file never existed has been removed.
        assertEquals(0, count(GalleryContract.Cloud.CLOUD_URI, "fileName=?", "gone.jpg"));
    }

    /** The fast scan takes what the media store got since the last scan, also in a folder that is no album yet. */
    @Test
    public void theScanOfAStartTakesWhatTheMediaStoreGotSinceTheLastOne() throws Exception {
        // Registers the test media store provider under the media store authority, so the scan's
        // media store queries reach it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File first = jpeg("Pictures/Saved", "IMG_1.jpg");
        MediaStoreTestProvider.addFile(mApp.getContentResolver(), first);
        // Scene 0 with no paths; this first run takes IMG_1, which the media store lists.
        ScannerEngine.getInstance().scan(mApp, new ScanRequest(0, null, false, false));
        assertEquals(1, count(GalleryContract.Cloud.CLOUD_URI, "localFile=?", first.getPath()));

        File added = jpeg("Pictures/Edited", "IMG_2.jpg");
        MediaStoreTestProvider.addFile(mApp.getContentResolver(), added);
        ScannerEngine.getInstance().scan(mApp, new ScanRequest(0, null, false, false));
        assertEquals(1, count(GalleryContract.Cloud.CLOUD_URI, "localFile=?", added.getPath()));
    }

    @Test
    public void coldStartKeepsTheTrashFolderAndEveryStartRunsTheTrashScansLeftOver() throws Exception {
        // A first install finds the hidden files of the global trash folder: they become rows of the camera album.
        jpeg("DCIM/.globalTrash", ".IMG_9.jpg");
        // A trash scan that another app's delete asked for and that did not end.
        File left = jpeg("Pictures/Saved", "IMG_5.jpg");
        // Writes the path into the unhandled_scan_task_record preferences, which the start scan is
        // expected to work through and empty.
        UnhandledScanTaskRecordScanner.record(mApp, left.getPath(), "com.example.files");

        ScannerEngine.getInstance().scan(mApp, new ScanRequest(0, null, false, false));
        // After the first start there is one trash row, and the record below is empty.
        assertEquals(1, count(GalleryContract.TrashBin.TRASH_BIN_URI, null));
        assertTrue(mApp.getSharedPreferences("unhandled_scan_task_record", 0).getAll().isEmpty());

        // The same scene with the first flag true; afterwards the hidden file in .globalTrash has
        // a trash row named without its leading dot.
        ScannerEngine.getInstance().scan(mApp, new ScanRequest(0, null, true, false));
        try (Cursor rows = mApp.getContentResolver().query(GalleryContract.TrashBin.TRASH_BIN_URI,
                new String[]{"albumPath", "trashFilePath"}, "fileName=?", new String[]{"IMG_9.jpg"}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // The album path is DCIM/Camera, not the trash folder the file actually sits in.
            assertEquals("DCIM/Camera", rows.getString(0));
            assertTrue(rows.getString(1).endsWith("DCIM/.globalTrash/.IMG_9.jpg"));
        }
    }
}
