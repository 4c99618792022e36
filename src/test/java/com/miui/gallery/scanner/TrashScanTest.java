package com.miui.gallery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.MediaScannerService;
import com.miui.gallery.trash.ExternalDeleteTrashManager;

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

import javax.imageio.ImageIO;

/** A file that another app deletes goes into the trash bin through the scanner service's trash scan (scene 23). */
@RunWith(RobolectricTestRunner.class)
public class TrashScanTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetDatabase();
    }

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

    /** Another app deletes the file: the manager hands it to the scanner service, whose trash scan keeps it. */
    private void deleteByOtherApp(File file) throws Exception {
        ExternalDeleteTrashManager.Companion.handleExternalDelete(file.getPath(), "com.example.files", null);
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        MediaScannerService service = Robolectric.buildService(MediaScannerService.class, intent).create()
                .startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Cursor trashRows() {
        return mApp.getContentResolver().query(GalleryContract.TrashBin.TRASH_BIN_URI,
                new String[]{"fileName", "albumPath", "trashFilePath", "size", "mimeType"}, null, null, null);
    }

    @Test
    public void fileDeletedByAnotherAppBecomesATrashRowWithItsFileInTheTrashFolder() throws Exception {
        File file = jpeg("DCIM/Camera", "IMG_1.jpg");
        long size = file.length();
        deleteByOtherApp(file);

        assertFalse(file.exists());
        try (Cursor rows = trashRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("IMG_1.jpg", rows.getString(0));
            assertEquals("DCIM/Camera", rows.getString(1));
            File kept = new File(rows.getString(2));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/.globalTrash/.IMG_1.jpg"), kept);
            assertTrue(kept.isFile());
            assertEquals(size, rows.getLong(3));
            assertEquals("image/jpeg", rows.getString(4));
        }
    }

    @Test
    public void aFileThatTheTrashHoldsAlreadyUnderItsNameGetsNoSecondRow() throws Exception {
        deleteByOtherApp(jpeg("DCIM/Camera", "IMG_2.jpg"));
        // A file of that name deleted again from another folder counts as the one recorded.
        deleteByOtherApp(jpeg("Pictures/Saved", "IMG_2.jpg"));
        try (Cursor rows = trashRows()) {
            assertEquals(1, rows.getCount());
        }
    }
}
