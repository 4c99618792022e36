/*
 * Writes people data straight into the entity database and reads it back two ways. Faces are
 * FaceInfo rows tied to FaceClusterInfo people by group id. The first test flags the faces of one
 * image through the main provider's face URI and reads them back as FaceInfo. It then lets
 * FaceDataManager mark the person left without faces. The second test saves a small and a large
 * cluster centre on a worker thread and checks that both come back intact. The entity manager is
 * reset before and after each test.
 */
package com.miui.gallery.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The people album's data: faces and people in the entity database, changed through the main
 * provider as the people observer changes them when images are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleFaceDataTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    private static FaceCluster.FaceSubClusterNode node(int count, float[] center) {
        // FaceSubClusterNode is an inner class, so each node needs an enclosing FaceCluster
        // instance.
        return new FaceCluster().new FaceSubClusterNode(count, center);
    }

    /**
     * Every face gets the same angle and box, so the read-back can check the angle array exactly.
     */
    private static void insertFace(long faceId, long mediaId, long clusterId) {
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        face.setAangle(new float[]{10f, -20f, 30f});
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    private static int localFlagOf(long clusterId) {
        return GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = ?",
                new String[]{String.valueOf(clusterId)}).get(0).getLocalFlag();
    }

    @Test
    public void facesOfADeletedImageRemoveOnlyThePersonLeftWithoutFaces() {
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        // Cluster 100 has only face 1, on image 7. Cluster 200 has face 2 on image 7 and face 3 on
        // image 8, so it keeps a face once image 7 goes.
        manager.insert(new FaceClusterInfo(100, new FaceCluster.FaceSubClusterNode[]{node(1, new float[]{0.5f, 0.25f})}));
        manager.insert(new FaceClusterInfo(200, new FaceCluster.FaceSubClusterNode[]{node(2, new float[]{0.75f})}));
        insertFace(1, 7, 100);
        insertFace(2, 7, 200);
        insertFace(3, 8, 200);

        // The observer marks the faces of deleted image 7 through the main provider.
        ContentValues deleted = new ContentValues();
        // The same flag value is used below to query the flagged faces.
        deleted.put("faceFlag", 4);
        int updated = SafeDBUtil.safeUpdate(RuntimeEnvironment.getApplication(), GalleryContract.FaceInfo.FACE_INFO_URI,
                deleted, "mediaId = ?", new String[]{"7"});
        // Two rows match mediaId 7: faces 1 and 2.
        assertEquals(2, updated);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.FaceInfo.FACE_INFO_URI, null, "faceFlag = 4", null, "faceId")) {
            assertEquals(2, cursor.getCount());
            // Sorted by faceId, so the first row is face 1.
            cursor.moveToFirst();
            FaceInfo face = FaceInfo.fromCursor(cursor);
            assertEquals(1, face.getFaceId());
            // A delta of 0 requires the angle to survive the provider round trip bit for bit.
            assertArrayEquals(new float[]{10f, -20f, 30f}, face.getAangle(), 0f);
        }

        // All clusters are passed in; only those left without unflagged faces should change.
        FaceDataManager.removeAllPeopleIfNeed(manager.query(FaceClusterInfo.class, null, null));
        // Cluster 100 lost its only face and gets local flag 8; cluster 200 still has face 3 and
        // keeps 0.
        assertEquals(8, localFlagOf(100));
        assertEquals(0, localFlagOf(200));
    }

    @Test
    public void clusterCentresReadBackFromTheDatabaseAndFromTheirFile() throws Throwable {
        // The clustering runs off the main thread, the only place where centre files are written and read.
        Throwable[] failure = new Throwable[1];
        // Any assertion failure on the worker is caught into the array and rethrown after join, so
        // it fails the test on the test thread.
        Thread worker = new Thread(() -> {
            try {
                saveAndReadCentres();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static void saveAndReadCentres() {
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        // The nodes have counts 3 and 4, so this cluster's score should read back as 3 + 4 = 7.
        manager.insert(new FaceClusterInfo(300, new FaceCluster.FaceSubClusterNode[]{node(3, new float[]{0.5f, -0.25f}), node(4, new float[]{1f})}));
        // A centre of 1.5 MB or more is kept in a file beside the database.
        float[] big = new float[200_000];
        for (int i = 0; i < big.length; i++) {
            // Every entry is distinct (0.123456, 1.123456, ...), so any loss or reordering would
            // break the array comparison.
            big[i] = 0.123456f + i;
        }
        manager.insert(new FaceClusterInfo(400, new FaceCluster.FaceSubClusterNode[]{node(9, big)}));

        // Ordered by clusterId, so index 0 is cluster 300 and index 1 is cluster 400.
        List<FaceClusterInfo> clusters = manager.query(FaceClusterInfo.class, null, null, "clusterId", null);
        assertEquals(2, clusters.size());
        assertEquals(7, clusters.get(0).getScore());
        assertArrayEquals(new float[]{0.5f, -0.25f}, clusters.get(0).getClusterCenter()[0].cluster_center, 0f);
        // The raw column shows how the large centre is stored: the marker string LOCAL_RESULT
        // stands in the column while the object read below still yields the full array.
        try (Cursor cursor = manager.rawQuery(FaceClusterInfo.class, new String[]{"clusterCenter"}, "clusterId = 400",
                null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("LOCAL_RESULT", cursor.getString(0));
        }
        // One node with count 9 gives a score of 9.
        assertEquals(9, clusters.get(1).getScore());
        assertArrayEquals(big, clusters.get(1).getClusterCenter()[0].cluster_center, 0f);
    }
}
