/*
 * Drives PurgeMethod and RecoveryMethod directly against the gallery database and the entity
 * store, after building the trash state by hand in trashPhoto or through a real
 * DeleteRemarkFileTask. Each test starts from reset stores and one scanned photo whose cloud row
 * id is kept in mCloudId. A test must set mTrashItem before purge or recover, since both read it.
 * The file work runs on the remark queue's thread, so purge and recover poll awaitRemarks before
 * returning, and tearDown waits again before resetting. Assertions then count rows in the entity
 * store's TrashBinItem table and the helper's cloud table, and check files on disk.
 */
package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.trash.purge.PurgeMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.trash.recovery.RecoveryMethod;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.provider.cloudmanager.remark.filetask.DeleteRemarkFileTask;
import com.miui.gallery.provider.cloudmanager.remark.info.DeleteRemarkInfo;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The trash bin's methods on a scanned photo that went to the trash folder with its trash row: purge deletes the
 * trash file and, for a never-synced photo, its cloud row; recovery moves the file back to its album. Both carry
 * the file work out through the remark queue. A delete's file work keeps the item's unsynced move for its recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashPurgeRecoveryTest {
    /**
     * The photo's original path, where recovery is expected to put the file back.
     */
    private File mPhoto;
    /**
     * The _id of the photo's cloud row; cloudValue returns text, so it is parsed here.
     */
    private long mCloudId;
    /**
     * The trash row as read back from the store, so it carries the id the store assigned and the
     * trash path; it is set by trashPhoto or, in the unsynced-move test, read after the delete
     * task.
     */
    private TrashBinItem mTrashItem;

    @Before
    public void setUp() throws Exception {
        // Both stores are cleared before the scan, so rows from an earlier test do not count in
        // the row totals asserted below.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        // Scanning gives the photo a cloud row, whose _id, sha1 and localGroupId are read from it
        // afterwards.
        mPhoto = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_TRASH.jpg", "2024:03:04 10:00:00");
        mCloudId = Long.parseLong(DataLayerTestSupport.cloudValue(mPhoto, "_id"));
    }

    /**
     * What the delete leaves: the file in the trash folder, the trash row, the cloud row marked and pointed at it
     * (a synced photo's rows carry its server id).
     */
    private void trashPhoto(String serverId) {
        // Read before the move, while the cloud row still describes the file at its album path.
        String sha1 = DataLayerTestSupport.cloudValue(mPhoto, "sha1");
        long albumId = Long.parseLong(DataLayerTestSupport.cloudValue(mPhoto, "localGroupId"));
        // A null result means the file was not moved, and the rest of the setup would point at
        // nothing.
        String trashPath = TrashManager.moveFileToTrash(mPhoto.getPath(), 40, "test", true);
        assertNotNull(trashPath);
        // The size is taken from the moved file, because nothing is left at the original path.
        TrashBinItem item = new TrashBinItem(mPhoto.getName(), mCloudId, serverId, sha1, albumId, "Camera", null,
                "DCIM/Camera", 0, new File(trashPath).length());
        item.setTrashFilePath(trashPath);
        item.setIsOrigin(1);
        assertTrue(SaveToTrashUtils.saveToTrashDB(item));
        // The cloud row is made to look as a delete leaves it: localFlag 2, localFile pointing
        // into the trash, and serverId null for a never-synced photo or set for a synced one.
        ContentValues values = new ContentValues();
        values.put("localFlag", 2);
        values.put("localFile", trashPath);
        values.put("serverId", serverId);
        // The 0 is SQLiteDatabase.CONFLICT_NONE.
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, values, "_id = ?", new Object[]{mCloudId});
        // Re-read by cloud id so that mTrashItem has the stored id; exactly one trash row must
        // exist for the photo.
        List<TrashBinItem> saved = SaveToTrashUtils.getItemByArgs("cloudId", List.of(mCloudId));
        assertEquals(1, saved.size());
        mTrashItem = saved.get(0);
    }

    @After
    public void tearDown() throws Exception {
        // Any file work still queued for this photo must finish before the reset; otherwise it
        // could touch the next test's stores.
        awaitRemarks();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void purgeDeletesTheTrashFileAndTheNeverSyncedRow() throws Exception {
        trashPhoto(null);

        Bundle result = purge(new long[]{mTrashItem.getId()}, new long[]{mCloudId});

        // One trash id and one matching cloud id give a count of 1.
        assertEquals(1, result.getLong("count"));
        assertFalse(new File(mTrashItem.getTrashFilePath()).exists());
        assertEquals(0, trashRows());
        // With no server id, nothing is left for a cloud purge, so the cloud row goes too.
        assertEquals(0, cloudRows());
    }

    @Test
    public void recoveryMovesTheFileBackToItsAlbum() throws Exception {
        trashPhoto(null);

        recover();

        assertTrue(mPhoto.isFile());
        assertFalse(new File(mTrashItem.getTrashFilePath()).exists());
        try (Cursor row = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT localFlag, localFile FROM cloud WHERE _id = ?", new Object[]{mCloudId})) {
            assertTrue(row.moveToFirst());
            // Without an earlier unsynced move, the recovered row gets localFlag 8; the test at
            // the end of this group shows a kept flag 5 coming back instead.
            assertEquals(8, row.getInt(0));
            assertEquals(mPhoto.getPath(), row.getString(1));
        }
    }

    /**
     * A photo whose move to another album was not synced yet (localFlag 5) keeps that state in the trash row that its
     * delete writes; its recovery gives the row that flag back.
     */
    @Test
    public void recoveryGivesAnUnsyncedMoveItsLocalFlagBack() throws Exception {
        // The flag is set before the delete task runs, so the trash row that the task writes
        // records flag 5.
        setLocalFlag(5);
        DeleteRemarkInfo delete = new DeleteRemarkInfo();
        delete.setCloudId(mCloudId);
        delete.setParentCloudId(mCloudId);
        // The delete's file work runs here on the test thread and moves the photo into the trash,
        // so nothing is left at its path.
        assertTrue(new DeleteRemarkFileTask(delete).run());
        assertFalse(mPhoto.exists());
        // Afterwards the cloud row gets localFlag 2, as trashPhoto writes it for a deleted photo.
        setLocalFlag(2);
        // This trash row is the one written by the task, not by trashPhoto.
        mTrashItem = SaveToTrashUtils.getItemByArgs("cloudId", List.of(mCloudId)).get(0);

        recover();

        assertTrue(mPhoto.isFile());
        // cloudValue returns text, so the flag is compared as "5".
        assertEquals("5", DataLayerTestSupport.cloudValue(mPhoto, "localFlag"));
    }

    @Test
    public void purgeKeepsASyncedPhotosRowForTheCloudPurge() throws Exception {
        // A server id makes the photo count as synced.
        trashPhoto("S1");

        Bundle result = purge(new long[]{mTrashItem.getId()}, new long[]{mCloudId});

        assertEquals(1, result.getLong("count"));
        assertFalse(new File(mTrashItem.getTrashFilePath()).exists());
        assertEquals(0, trashRows());
        try (Cursor row = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT serverStatus FROM cloud WHERE _id = ?", new Object[]{mCloudId})) {
            assertTrue(row.moveToFirst());
            // The synced row stays, marked toBePurged, while only the local file and the trash row
            // go.
            assertEquals("toBePurged", row.getString(0));
        }
    }

    @Test
    public void purgeOfUnpairedIdsPurgesNothing() throws Exception {
        trashPhoto(null);

        // One trash id against two cloud ids: the arrays differ in length, so nothing is purged.
        Bundle result = purge(new long[]{mTrashItem.getId()}, new long[]{mCloudId, mCloudId + 1});

        // The result gets no count key at all, and the file and both rows stay.
        assertFalse(result.containsKey("count"));
        assertTrue(new File(mTrashItem.getTrashFilePath()).isFile());
        assertEquals(1, trashRows());
        assertEquals(1, cloudRows());
    }

    /**
     * Recovery takes the trash ids and the cloud ids under their own keys; its result bundle is
     * not checked.
     */
    private void recover() throws Exception {
        Bundle args = new Bundle();
        args.putLongArray("extra_src_media_ids", new long[]{mTrashItem.getId()});
        args.putLongArray("extra_src_media_cloud_ids", new long[]{mCloudId});
        new RecoveryMethod().doExecute(RuntimeEnvironment.getApplication(),
                GalleryDBHelper.getInstance().getWritableDatabase(), MediaManager.getInstance(), "test", args,
                new Bundle(), new ArrayList<>());
        awaitRemarks();
    }

    /**
     * Writes only the cloud row's localFlag, with no conflict handling.
     */
    private void setLocalFlag(int localFlag) {
        ContentValues values = new ContentValues();
        values.put("localFlag", localFlag);
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, values, "_id = ?", new Object[]{mCloudId});
    }

    /**
     * The two arrays are meant to match one to one; the unpaired test breaks that on purpose. The
     * method fills result with the count.
     */
    private Bundle purge(long[] trashIds, long[] cloudIds) throws Exception {
        Bundle args = new Bundle();
        args.putLongArray("extra_src_trash_ids", trashIds);
        args.putLongArray("extra_src_media_ids", cloudIds);
        Bundle result = new Bundle();
        new PurgeMethod().doExecute(RuntimeEnvironment.getApplication(),
                GalleryDBHelper.getInstance().getWritableDatabase(), MediaManager.getInstance(), "test", args, result,
                new ArrayList<>());
        awaitRemarks();
        return result;
    }

    /** The remark queue's file work runs on its own thread: wait until it has none of this photo. */
    private void awaitRemarks() throws InterruptedException {
        // The deadline is 10 s. When it passes, the loop just stops without failing, and the
        // assertions that follow show whether the work was done.
        long end = System.currentTimeMillis() + 10000;
        while (RemarkManager.getInstance().isCloudIdInRemark(mCloudId) && System.currentTimeMillis() < end) {
            // Polls the queue every 20 ms until it no longer holds this cloud id.
            Thread.sleep(20);
        }
    }

    /**
     * Returns 0 or 1, because it filters on mTrashItem's primary key.
     */
    private int trashRows() {
        try (Cursor c = GalleryEntityManager.getInstance().getDatabase().query(
                "SELECT _id FROM TrashBinItem WHERE _id = ?", new Object[]{mTrashItem.getId()})) {
            return c.getCount();
        }
    }

    /**
     * Returns 0 or 1, because it filters on the photo's cloud _id.
     */
    private int cloudRows() {
        try (Cursor c = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT _id FROM cloud WHERE _id = ?", new Object[]{mCloudId})) {
            return c.getCount();
        }
    }
}
