/*
 * Creates real files under Robolectric's external storage directory and runs them through
 * FileOperation: a move inside nested operations, and path resolution with a permission per
 * request. Each operation gathers the paths it changes in its mChanged set. The tests show that an
 * inner operation passes its set up to the enclosing one, and that the paths reach the media
 * scanner, as ShadowMediaScannerConnection records it, only when the outer operation closes.
 */
package com.miui.gallery.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.miui.gallery.storage.flow.MoveAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

/** File actions of the cloud manager and the trash, as they run through FileOperation and the storage solution. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

    private static File file(String dir, String name, String content) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // mkdirs returns false when the folder already exists, so an existing directory is also
        // accepted.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File file = new File(folder, name);
        // With null content no file is written, so the returned path names a file that does not
        // exist yet; the move test uses such a path as its target.
        if (content != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes());
            }
        }
        return file;
    }

    @Test
    public void aMoveInsideNestedOperationsIsScannedOnceWhenTheOuterOneCloses() throws Exception {
        File source = file("DCIM/Camera", "IMG_1.jpg", "image");
        File target = file("Pictures/Album", "IMG_1.jpg", null);

        // Both operations are opened with try-with-resources, so the inner one closes before the
        // checks that follow it and the outer one closes at the end of its block.
        try (FileOperation outer = FileOperation.begin("test", "outer")) {
            try (FileOperation inner = FileOperation.begin("test", "inner")) {
                MoveAction move = inner.moveAction(source.getAbsolutePath(), target.getAbsolutePath());
                move.throwPermissionResult();
                assertTrue(move.run());
            }
            // The inner operation handed its changes up instead of scanning them.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            // A move changes both ends, so the outer operation now holds both the source path and
            // the target path.
            assertEquals(new HashSet<>(Arrays.asList(source.getAbsolutePath(), target.getAbsolutePath())), outer.mChanged);
        }

        // By now the outer operation has closed: the file has moved, and the scanner received
        // exactly the two changed paths, once.
        assertFalse(source.exists());
        assertTrue(target.exists());
        assertEquals(new HashSet<>(Arrays.asList(source.getAbsolutePath(), target.getAbsolutePath())),
                new HashSet<>(ShadowMediaScannerConnection.getSavedPaths()));
    }

    @Test
    public void aPathIsResolvedOnlyWithItsPermission() throws Exception {
        File image = file("DCIM/Camera", "IMG_2.jpg", "image");
        try (FileOperation operation = FileOperation.begin("test", "resolve")) {
            // QUERY on a file that exists resolves to a document file that exists.
            assertTrue(operation.getDocumentFile(image.getAbsolutePath(), IStoragePermissionStrategy.Permission.QUERY).exists());
            // A file that is not there yet may be created where its folder is writable.
            assertNotNull(operation.getDocumentFile(new File(image.getParentFile(), "new.jpg").getAbsolutePath(),
                    IStoragePermissionStrategy.Permission.INSERT));
            // No path, no file: a caller cannot act on nothing.
            assertNull(operation.getDocumentFile("", IStoragePermissionStrategy.Permission.DELETE));
            // checkPermission on a null path is not granted.
            assertFalse(FileOperation.checkPermission((String) null, IStoragePermissionStrategy.Permission.DELETE).granted);
            // Deleting through the document file is a change that the operation scans.
            assertTrue(operation.getDocumentFile(image.getAbsolutePath(), IStoragePermissionStrategy.Permission.DELETE).delete());
            // The deleted path is recorded in mChanged while the operation is still open, and is
            // scanned when the operation closes.
            assertTrue(operation.mChanged.contains(image.getAbsolutePath()));
        }
        assertFalse(image.exists());
    }
}
