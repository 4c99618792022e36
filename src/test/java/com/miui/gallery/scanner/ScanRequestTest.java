/*
 * Runs scan requests straight through ScannerEngine.scan, without the provider, and checks the
 * media and album rows they leave behind. setUp clears the database through DataLayerTestSupport
 * and creates Pictures/Trip under external storage. jpeg writes a 16×12 image with a UTC capture
 * time into any folder, creating the folder first. One test scans a folder tree by path and then
 * scans it again; the other records one file, edits it, and runs scene 21 with no paths so that
 * the recorded rows are read again.
 */
package com.miui.gallery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Scan requests through the scanner's task engine (raw, semi and file tasks), as MediaScannerService runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScanRequestTest {
    private ContentResolver mResolver;
    private File mFolder;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mFolder = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        assertTrue(mFolder.mkdirs() || mFolder.isDirectory());
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private File jpeg(File folder, String name, String taken) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        exif.setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
        exif.saveAttributes();
        return file;
    }

    private List<ScanResult> scan(int scene, List<String> paths) {
        // Both boolean flags of the request are false; the scene chooses the kind of task and the
        // paths name its targets, and the engine's result list is returned as is.
        return ScannerEngine.getInstance().scan(RuntimeEnvironment.getApplication(),
                new ScanRequest(scene, paths, false, false));
    }

    /**
     * Returns the dateTaken of the single media row with that file name, and fails the test if
     * there is no such row or more than one.
     */
    private long dateTaken(String fileName) {
        try (Cursor media = mResolver.query(GalleryContract.Media.URI, new String[]{"dateTaken"},
                "fileName=?", new String[]{fileName}, null)) {
            assertEquals(1, media.getCount());
            media.moveToFirst();
            return media.getLong(0);
        }
    }

    @Test
    public void pathsRequestRecordsTheFolderAndSkipsHiddenAndNoMediaFolders() throws Exception {
        jpeg(mFolder, "a.jpg", "2021:05:04 10:20:30");
        jpeg(new File(mFolder, "Day2"), "b.jpg", "2021:05:05 08:00:00");
        // .cache is a dot folder and Private gets a .nomedia file, so the images in both folders
        // must stay out of the scan.
        jpeg(new File(mFolder, ".cache"), "c.jpg", "2021:05:05 08:00:00");
        File noMedia = new File(mFolder, "Private");
        jpeg(noMedia, "d.jpg", "2021:05:05 08:00:00");
        new FileOutputStream(new File(noMedia, ".nomedia")).close();

        List<ScanResult> results = scan(ScanTaskConfigFactory.SCENE_SCAN_PATHS,
                Collections.singletonList(mFolder.getAbsolutePath()));
        // Two results: a.jpg in the root and b.jpg in Day2; c.jpg and d.jpg are left out.
        assertEquals(2, results.size());
        for (ScanResult result : results) {
            assertEquals(ScanResult.Result.SUCCESS, result.getResult());
        }
        assertEquals(1620123630000L, dateTaken("a.jpg"));
        // b.jpg's value is 77970000 ms after a.jpg's, which is exactly the gap between the two
        // capture times.
        assertEquals(1620201600000L, dateTaken("b.jpg"));
        try (Cursor albums = mResolver.query(GalleryContract.Album.URI, new String[]{"localPath"}, null, null,
                "localPath")) {
            // There is one album for each folder that yielded an image, Pictures/Trip and its Day2
            // subfolder; sorted by localPath, Pictures/Trip comes first because it is a prefix of
            // the other.
            assertEquals(2, albums.getCount());
            albums.moveToFirst();
            assertEquals("Pictures/Trip", albums.getString(0));
        }

        // The same request again finds nothing changed.
        for (ScanResult result : scan(ScanTaskConfigFactory.SCENE_SCAN_PATHS,
                Collections.singletonList(mFolder.getAbsolutePath()))) {
            assertEquals(ScanResult.Result.SKIPPED, result.getResult());
        }
    }

    @Test
    public void correctMediaSceneReadsChangedFilesOfTheRecordedRowsAgain() throws Exception {
        File file = jpeg(mFolder, "a.jpg", "2021:05:04 10:20:30");
        // e.jpg sits in a sibling folder, Other, that no request names, so it never gets a row.
        File elsewhere = jpeg(new File(mFolder.getParentFile(), "Other"), "e.jpg", "2021:05:04 10:20:30");
        // This records only a.jpg, which is the row the correction scene works from later.
        scan(ScanTaskConfigFactory.SCENE_SCAN_PATHS, Collections.singletonList(file.getAbsolutePath()));

        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2022:02:02 02:02:02");
        exif.saveAttributes();
        // Moving the modification time 5 seconds ahead lets the correction see the file as
        // changed.
        file.setLastModified(file.lastModified() + 5000);

        // Scene 21 gets an empty path list and works from the recorded rows, so only a.jpg comes
        // back.
        List<ScanResult> results = scan(21, Collections.emptyList());
        assertEquals(1, results.size());
        assertEquals(ScanResult.Result.SUCCESS, results.get(0).getResult());
        // The rewritten capture time keeps the earlier +00:00 offset, so it is read as UTC.
        assertEquals(1643767322000L, dateTaken("a.jpg"));
        // A file that no row names is not the correction's business.
        try (Cursor media = mResolver.query(GalleryContract.Media.URI, new String[]{"_id"}, "fileName=?",
                new String[]{elsewhere.getName()}, null)) {
            assertEquals(0, media.getCount());
        }
    }
}
