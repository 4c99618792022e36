package com.miui.gallery.provider.cloudmanager.remark.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.cloudmanager.remark.RemarkContract;
import com.miui.gallery.provider.cloudmanager.remark.RemarkPriorityQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemarkInfoFactoryTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * A recovery remark kept in gallery_sub.db (as the queue keeps a remark until its file task has run) is read
     * back at the next start as the same remark: its media, trash row and both paths.
     */
    @Test
    public void storedRecoveryRemarkComesBackWithItsPaths() {
        IRemarkInfo remark = RemarkInfoFactory.createRecoveryRemarkInfo(42L, 7L, "/sdcard/DCIM/.globalTrash/.a.jpg",
                "/sdcard/DCIM/Camera/a.jpg");
        remark.setDbId(GalleryEntityManager.getInstance().insert(remark.getEntity()));

        List<MediaRemarkEntity> stored = GalleryEntityManager.getInstance().query(MediaRemarkEntity.class, null, null);
        assertEquals(1, stored.size());
        IRemarkInfo restored = RemarkInfoFactory.converterInfo(stored.get(0));

        assertTrue(restored instanceof RecoveryRemarkInfo);
        assertEquals(remark.getDbId(), restored.getDbId());
        assertEquals(42L, restored.getKey());
        assertEquals(7L, restored.getTrashId());
        assertEquals("/sdcard/DCIM/.globalTrash/.a.jpg", restored.getFromPath());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", restored.getTargetPath());
        assertEquals(RemarkContract.RemarkOperationType.RECOVERY, restored.getOperationType());
        assertEquals(RemarkContract.RemarkFileOperationType.MOVE, restored.getFileOperationType());
    }

    /** At the next start the queue takes the remarks left from before, to carry their file work out. */
    @Test
    public void remarksLeftFromBeforeAreQueuedAtLaunch() {
        RemarkPriorityQueue queue = new RemarkPriorityQueue();

        assertEquals(1, queue.initRemarkForLaunch(List.of(
                RemarkInfoFactory.createRecoveryRemarkInfo(42L, 7L, "/trash/.a.jpg", "/camera/a.jpg"))));
        assertTrue(queue.getAllRemarkMediaIds().contains(42L));
    }

    /**
     * A purge that follows a pending recovery of the same media replaces it: the purge's operation and trash row,
     * the recovery's source, and a purge's file operation (the file goes); remarks of other media don't merge.
     */
    @Test
    public void laterRemarkOfTheSameMediaReplacesThePendingOne() {
        IRemarkInfo recovery = RemarkInfoFactory.createRecoveryRemarkInfo(42L, 7L, "/trash/.a.jpg", "/camera/a.jpg");
        IRemarkInfo purge = RemarkInfoFactory.createPurgeRemarkInfo(42L, 9L, "3");

        IRemarkInfo merged = RemarkInfoFactory.updateRemark(recovery, purge);

        assertEquals(RemarkContract.RemarkOperationType.PURGE, merged.getOperationType());
        assertEquals(RemarkContract.RemarkFileOperationType.PURGE, merged.getFileOperationType());
        assertEquals(9L, merged.getTrashId());
        assertEquals("/trash/.a.jpg", merged.getFromPath());
        assertNull(RemarkInfoFactory.updateRemark(recovery, RemarkInfoFactory.createPurgeRemarkInfo(43L, 9L, "3")));
    }
}
