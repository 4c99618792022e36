/*
 * Checks the reads that the AI core makes on the READ_GALLERY provider through the app's content
 * resolver. It covers paging the scanned photos' times by row id, listing people with their cover
 * faces, and counting an algorithm table's rows through a provider call. It also covers asking
 * whether the face analysis ran. Photos go in through the scanner, while people and faces are
 * inserted straight into the entity database. Both database singletons are dropped before and
 * after each test, so every test reads only what it put in itself.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The AI core's reads on com.miui.gallery.provider.READ_GALLERY, as the AI core app makes them: the scanned photos'
 * times page by row id, the people with their cover faces for the media editor, and the row counts of the algorithm
 * tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCoreOuterDataProviderTest {
    /**
     * Query paths are appended to this base, while the provider calls use it bare.
     */
    private static final Uri URI = Uri.parse("content://com.miui.gallery.provider.READ_GALLERY");

    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // The reset also lets the last test's background work and events run out against that
        // test's own database before this test's database is made.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * A cluster of one fixed sub-cluster node that carries a name, stored in the entity database
     * as one person.
     */
    private static void addPerson(long clusterId, String name) {
        FaceClusterInfo person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        GalleryEntityManager.getInstance().insert(person);
    }

    /**
     * Every face gets the same box, so each face row reads back leftTopX 0.1.
     */
    private static void addFace(long faceId, long mediaId, long clusterId) {
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    @Test
    public void theAiCoreReadsTheScannedPhotosTimesThePeopleForTheEditorAndTheTableCounts() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        // The cloud row ids are looked up by the files' local paths, and they are the media ids
        // that the faces and the paging refer to.
        long firstId = Long.parseLong(DataLayerTestSupport.cloudValue(first, "_id"));
        long secondId = Long.parseLong(DataLayerTestSupport.cloudValue(second, "_id"));

        // The times page on from the row after the last one read.
        Uri times = URI.buildUpon().appendPath("query_datetime")
                .appendQueryParameter("query_start_rowIndex", String.valueOf(firstId)).build();
        // Starting at firstId yields only the rows after it, so of the two photos only the second
        // comes back, which gives a count of 1.
        try (Cursor cursor = mResolver.query(times, new String[]{"_id", "mixedDateTime"}, null, null, null)) {
            assertNotNull(cursor);
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(secondId, cursor.getLong(0));
            assertEquals(DataLayerTestSupport.cloudValue(second, "mixedDateTime"), cursor.getString(1));
        }

        // Anna has two faces, Ben one: Anna's cover (her first face) comes first, both on the first photo.
        addPerson(100, "Ben");
        addPerson(200, "Anna");
        addFace(1, firstId, 100);
        addFace(2, firstId, 200);
        addFace(3, secondId, 200);
        try (Cursor cursor = mResolver.query(URI.buildUpon().appendPath("faceClusterInfoForMiEditor").build(),
                null, null, null, null)) {
            assertNotNull(cursor);
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(200, cursor.getLong(cursor.getColumnIndexOrThrow("groupId")));
            // The provider hands the face id back as text; face 2 is the first of Anna's two
            // faces, and it sits on the first photo.
            assertEquals("2", cursor.getString(cursor.getColumnIndexOrThrow("faceId")));
            assertEquals(firstId, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            assertEquals(first.getPath(), cursor.getString(cursor.getColumnIndexOrThrow("localFile")));
            // The delta covers float rounding of the stored 0.1.
            assertEquals(0.1f, cursor.getFloat(cursor.getColumnIndexOrThrow("leftTopX")), 1e-6);
            cursor.moveToNext();
            assertEquals(100, cursor.getLong(cursor.getColumnIndexOrThrow("groupId")));
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("faceId")));
        }

        // The face table (type 3) has three rows, the last with the highest row id.
        Bundle type = new Bundle();
        // According to the reply's table_name, table type 3 is the FaceInfo table.
        type.putInt("table_type", 3);
        Bundle count = mResolver.call(URI, "method_queryDateCount", null, type);
        assertEquals("FaceInfo", count.getString("table_name"));
        assertEquals(3, count.getInt("data_count"));
        // The entity database is fresh after setUp, so the three inserts get row ids 1 to 3, and
        // the highest row id equals the count.
        assertEquals(3, count.getLong("max_row_id"));
    }

    /** Whether the face analysis ran: the analysis tells the search provider from its process, the AI core asks. */
    @Test
    public void theAiCoreLearnsWhetherTheFaceAnalysisRanThroughTheSearchProvider() {
        // The flag is checked both ways, so a reply that ignores it fails one of the two asserts.
        AlgoUtils.setFaceAlgoExecutedFromIPC(false);
        assertFalse(mResolver.call(URI, "method_query_face_executed", null, null).getBoolean("face_executed"));
        AlgoUtils.setFaceAlgoExecutedFromIPC(true);
        assertTrue(mResolver.call(URI, "method_query_face_executed", null, null).getBoolean("face_executed"));
    }
}
