/*
 * Checks the people-face data operations of FaceDataManager, LocalPeopleFaceManager and
 * PeopleContactInfo against a database that is reset before and after each test. The static
 * helpers seed rows: cloudRow writes raw ContentValues into a named table, person and face store
 * FaceClusterInfo and FaceInfo through the entity manager, and shownPeople reads back the group
 * ids of the people feature list. Each test seeds rows, runs one or more data operations, then
 * checks the rows and lists they leave. Later steps in a test depend on the state that earlier
 * steps wrote, so their order matters.
 */
package com.miui.gallery.cloud.peopleface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.cloud.peopleface.bean.PeopleFace;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The people data that merging, hiding and naming the relation of a person rest on: a local person
 * merged into a cloud one takes both cluster centres and all faces; a hidden person leaves the
 * people list; the owner is found by the "myself" relation.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleMergeDataTest {

    @Before
    public void setUp() throws Exception {
        // The database and the entity manager are both cleared so that no rows from another test
        // can reach this one.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Takes alternating column names and values. Each Number is stored as a double, so localFlag 8
     * is written as 8.0. Any other value is cast to String, so a value of another type throws
     * ClassCastException, and an odd-length array fails on its last name. The insert goes straight
     * to GalleryDBHelper's writable database and does not pass through the entity manager.
     */
    private static void cloudRow(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).doubleValue());
            } else {
                values.put((String) columnsAndValues[i], (String) value);
            }
        }
        GalleryDBHelper.getInstance().getWritableDatabase().insert(table, SQLiteDatabase.CONFLICT_NONE, values);
    }

    private static FaceCluster.FaceSubClusterNode node(int count, float[] center) {
        // FaceSubClusterNode is an inner class of FaceCluster, so a throwaway outer instance is
        // needed to construct it.
        return new FaceCluster().new FaceSubClusterNode(count, center);
    }

    /**
     * Returns the stored instance so a test can later use its row id, as the hide and relation
     * tests do.
     */
    private static FaceClusterInfo person(long clusterId, String name, FaceCluster.FaceSubClusterNode... center) {
        FaceClusterInfo person = new FaceClusterInfo(clusterId, center);
        person.setFaceName(name);
        GalleryEntityManager.getInstance().insert(person);
        return person;
    }

    private static void face(long faceId, long mediaId, long clusterId) {
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        // Every face gets the same fixed position; only its face id, media id and cluster vary
        // between calls.
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    /**
     * Keeps the list's order, so an assertion on the result checks both which people are listed
     * and the order they come in.
     */
    private static List<String> shownPeople() {
        List<String> ids = new ArrayList<>();
        for (PeopleAndPetsItemData item : FaceDataManager.queryPeopleFeatureData(10, 0, 0, false)) {
            ids.add(item.mGroupId);
        }
        return ids;
    }

    @Test
    public void aLocalPersonMergedIntoACloudPersonBringsItsCentreAndFaces() {
        person(100, "Ann", node(2, new float[]{0.5f}));
        person(200, "", node(1, new float[]{0.25f, 0.75f}));
        face(1, 7, 100);
        face(2, 8, 200);
        face(3, 9, 200);

        // Merging "200" into "100" puts the target's single centre 0.5 first and the source's
        // two-value centre second, giving 2 nodes.
        FaceCluster.FaceSubClusterNode[] merged = FaceDataManager.getMergeClusterCenter("200", "100");
        assertEquals(2, merged.length);
        assertArrayEquals(new float[]{0.5f}, merged[0].cluster_center, 0f);
        assertArrayEquals(new float[]{0.25f, 0.75f}, merged[1].cluster_center, 0f);

        // Returns 2, the count of faces moved (faces 2 and 3 from cluster 200). Cluster 100 then
        // holds 3 faces and cluster 200 holds none.
        assertEquals(2, FaceDataManager.moveFaceChildrenToAnotherGroup("200", "100"));
        assertEquals(3, FaceDataManager.getFaceInfoListGroupId(null, "100").size());
        assertTrue(FaceDataManager.getFaceInfoListGroupId(null, "200").isEmpty());
        // The person left without faces is no longer listed.
        assertEquals(Arrays.asList("100"), shownPeople());
        // The search guide words find the person's photos by its name.
        assertEquals(3, FaceDataManager.getFaceInfoListByName("Ann").size());
    }

    @Test
    public void theCloudsPeopleComeWithTheirFacesAndTheImagesOfTheFaces() {
        // A localFlag of 8 keeps a row out of the queries: p2 is missing from queryAllPeople and
        // f2 is missing from p1's faces. f1 carries the four scale columns that are read back
        // below.
        cloudRow("peopleFace", "serverId", "p1", "type", "PEOPLE", "peopleName", "Ann", "localFlag", 0);
        cloudRow("peopleFace", "serverId", "p2", "type", "PEOPLE", "peopleName", "Old", "localFlag", 8);
        cloudRow("peopleFace", "serverId", "f1", "type", "FACE", "groupId", "p1",
                "faceXScale", 0.1, "faceYScale", 0.2, "faceWScale", 0.3, "faceHScale", 0.4);
        cloudRow("peopleFace", "serverId", "f2", "type", "FACE", "groupId", "p1", "localFlag", 8);
        cloudRow("faceToImages", "faceId", "f1", "imageServerId", "img1");

        assertEquals(Arrays.asList("p1"), FaceDataManager.queryAllPeople());
        assertEquals("Ann", FaceDataManager.queryPeopleByServerId("p1").peopleName);
        List<PeopleFace> faces = FaceDataManager.queryPeopleFaceByServerId("p1");
        assertEquals(1, faces.size());
        assertEquals(0.3, faces.get(0).faceWScale, 1e-6);
        // The face ids are passed as one comma-joined string of double-quoted ids. f2 has no
        // faceToImages row, so the map has no key for it.
        Map<String, String> images = FaceDataManager.getPeopleImageServerId("\"f1\",\"f2\"");
        assertEquals("img1", images.get("f1"));
        assertFalse(images.containsKey("f2"));
    }

    @Test
    public void aHiddenPersonLeavesThePeopleList() {
        FaceClusterInfo ann = person(100, "Ann", node(1, new float[]{0.5f}));
        person(200, "Bob", node(1, new float[]{0.25f}));
        face(1, 7, 100);
        face(2, 8, 200);
        assertEquals(Arrays.asList("100", "200"), shownPeople());

        // An empty id list hides nobody and returns false. A list holding Ann's row id returns
        // true and removes "100" from the list.
        assertFalse(FaceDataManager.safeIgnorePeopleByIds(new ArrayList<>()));
        assertTrue(FaceDataManager.safeIgnorePeopleByIds(new ArrayList<>(Arrays.asList(ann.getRowId()))));
        assertEquals(Arrays.asList("200"), shownPeople());
    }

    @Test
    public void theOwnerIsThePersonWithTheMyselfRelation() {
        FaceClusterInfo ann = person(100, "Ann", node(1, new float[]{0.5f}));
        // No relation is stored yet, so no person counts as the owner.
        assertFalse(PeopleContactInfo.hasSelf());

        // The relation is only seen by hasSelf after update writes it to the stored row, which is
        // then read back by row id.
        ann.setRelationType(PeopleContactInfo.getRelationType("myself"));
        GalleryEntityManager.getInstance().update(ann);
        assertTrue(PeopleContactInfo.hasSelf());
        FaceClusterInfo stored = GalleryEntityManager.getInstance().find(FaceClusterInfo.class, ann.getRowId());
        assertEquals(PeopleContactInfo.Relation.myself, PeopleContactInfo.getRelation(stored.getRelationType()));
        assertEquals("Myself", PeopleContactInfo.getRelationName(PeopleContactInfo.Relation.myself));
        // A value that is no relation reads as none.
        assertEquals(PeopleContactInfo.Relation.unknown.getRelationType(), PeopleContactInfo.getRelationType("nobody"));
    }

    @Test
    public void theOldPeopleExchangeMergesEveryRowWithoutACentreIntoTheOneWithIt() {
        // The three rows share a name and the server cluster id "sc1". Only the middle one
        // (cluster id 101) has a centre; the other two have null.
        FaceCluster.FaceSubClusterNode[][] centers = {null, {node(1, new float[]{0.5f})}, null};
        for (int i = 0; i < centers.length; i++) {
            FaceClusterInfo row = new FaceClusterInfo(100 + i, centers[i]);
            row.setFaceName("Ann");
            row.setServerClusterId("sc1");
            GalleryEntityManager.getInstance().insert(row);
        }

        LocalPeopleFaceManager.Companion.exchangeOldPeople();

        // After the exchange, only the row with a centre, cluster id 101, is left under "sc1".
        List<FaceClusterInfo> left = GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "serverClusterId = ?", new String[]{"sc1"});
        assertEquals(1, left.size());
        assertEquals(101, left.get(0).getClusterId());
    }
}
