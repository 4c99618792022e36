/*
 * Checks the gallery trash migration on primary storage. A file is written into the old trash
 * folder, and a TrashBinItem row pointing at it is inserted through the entity manager. The
 * migrator's check and migrate are then run in that order. Afterwards the file must sit under the
 * global trash folder, and the old path must be gone. The row's trash path must name the new file,
 * and check must report nothing left.
 */
package com.miui.gallery.migrate.migrator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The old trash folder moves into the global trash folder and the trash rows follow their files. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTrashMigratorTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // The entity manager is reset on both sides, so the single trash row read back later is
        // the one inserted here.
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void oldTrashMovesAndItsRowsFollow() throws Exception {
        File old = new File(StorageUtils.getPathInPrimaryStorage(GalleryTrashMigrator.OLD_GALLERY_TRASH_BIN_V1), "a.jpg");
        // The old folder does not exist on fresh storage, so it is created before the write.
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        TrashBinItem item = new TrashBinItem("a.jpg", 1, null, "sha", 1, "Camera", "1", "DCIM/Camera", 0, 3);
        // The row points at the old file; the migration is expected to rewrite this path.
        item.setTrashFilePath(old.getPath());
        GalleryEntityManager.getInstance().insert(item);

        GalleryTrashMigrator migrator = new GalleryTrashMigrator(RuntimeEnvironment.getApplication(), 3);
        assertTrue(migrator.check());
        assertTrue(migrator.migrate());

        File moved = new File(StorageUtils.getPathInPrimaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM), "a.jpg");
        assertTrue(moved.isFile());
        assertFalse(old.exists());
        // get(0) relies on this being the only trash row, which the resets ensure.
        assertEquals(moved.getPath(), GalleryEntityManager.getInstance()
                .query(TrashBinItem.class, null, null).get(0).getTrashFilePath());
        // nothing is left to move
        assertFalse(migrator.check());
    }
}
