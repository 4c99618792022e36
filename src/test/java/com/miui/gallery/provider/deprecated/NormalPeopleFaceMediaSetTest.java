/*
 * Calls NormalPeopleFaceMediaSet's static operations on people and faces that the helpers insert
 * into a freshly reset entity store. Results are read back through GalleryEntityManager, or
 * counted per person with FaceDataManager.getFaceInfoListGroupId, which takes the cluster id as a
 * string. Persons are looked up by clusterId in the operations, while merge targets and stored()
 * use the row id the insert assigned.
 */
package com.miui.gallery.provider.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.renameface.RemoveFromFaceAlbumHandler;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The people page's operations on a person: setting its relation, merging it into another person
 * (as the merge page does), and taking faces out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalPeopleFaceMediaSetTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Inserts a person with one sub-cluster node holding a one-element feature; the returned
     * object carries the row id that stored() and merge use.
     */
    private static FaceClusterInfo person(long clusterId, String name) {
        FaceClusterInfo person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        GalleryEntityManager.getInstance().insert(person);
        return person;
    }

    /**
     * Inserts a face for mediaId that counts for the person with clusterId.
     */
    private static void face(long faceId, long mediaId, long clusterId) {
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    /**
     * Re-reads the person by row id, so the asserts see stored values and not the in-memory
     * object.
     */
    private static FaceClusterInfo stored(FaceClusterInfo person) {
        return GalleryEntityManager.getInstance().find(FaceClusterInfo.class, person.getRowId());
    }

    @Test
    public void aRelationIsSetAsASystemValueOrAsTypedText() {
        FaceClusterInfo ann = person(100, "Ann");
        FaceClusterInfo bob = person(200, "Bob");

        // "child" is a system relation, so the text passed with it is not stored, as the null read
        // back for Ann shows.
        assertTrue(NormalPeopleFaceMediaSet.moveFaceToRelationGroup(new long[]{100}, "child", "ignored"));
        assertTrue(NormalPeopleFaceMediaSet.moveFaceToRelationGroup(new long[]{200},
                PeopleContactInfo.getUserDefineRelation(), "Coach"));
        // No person has cluster id 300, so nothing is updated and false is returned.
        assertFalse(NormalPeopleFaceMediaSet.moveFaceToRelationGroup(new long[]{300}, "child", null));

        assertTrue(PeopleContactInfo.isBabyRelation(stored(ann).getRelationType()));
        assertNull(stored(ann).getRelationText());
        assertEquals(PeopleContactInfo.Relation.userDefine.getRelationType(), stored(bob).getRelationType());
        assertEquals("Coach", stored(bob).getRelationText());
    }

    @Test
    public void aMergedPersonGivesItsFacesAndTheNameToItsTarget() {
        person(100, "Ann");
        FaceClusterInfo target = person(200, "Bob");
        face(1, 7, 100);
        face(2, 8, 200);
        // A one-element array, so the lambda can record the name that the callback receives.
        String[] named = new String[1];

        NormalPeopleFaceMediaSet from = new NormalPeopleFaceMediaSet(1, null, "Ann", 100, 0);
        assertTrue(NormalPeopleFaceMediaSet.merge(null, from, "Anne", null, target.getRowId(),
                (name, changed) -> named[0] = name));

        assertEquals("Anne", named[0]);
        // Bob's cluster 200 now holds face 2 and Ann's face 1.
        assertEquals(2, FaceDataManager.getFaceInfoListGroupId(null, "200").size());
        assertEquals("Anne", stored(target).getFaceName());
        // The source person is still found but marked removed, not deleted.
        assertEquals(FaceDataManager.LOCAL_FLAG_REMOVED, GalleryEntityManager.getInstance()
                .find(FaceClusterInfo.class, "clusterId = ?", new String[]{"100"}).getLocalFlag());
        // A person is not merged into itself.
        assertFalse(NormalPeopleFaceMediaSet.merge(null, new NormalPeopleFaceMediaSet(2, null, "Anne", 200, 0), "X",
                null, target.getRowId(), null));
    }

    @Test
    public void takenOutFacesNoLongerCountForTheirPerson() {
        person(100, "Ann");
        face(1, 7, 100);
        face(2, 8, 100);

        // One face id taken out gives 1, and cluster 100 drops from 2 faces to 1.
        assertEquals(1, NormalPeopleFaceMediaSet.ignoreFaces(new long[]{1}, true));
        assertEquals(1, FaceDataManager.getFaceInfoListGroupId(null, "100").size());
        // An empty id array changes nothing and returns 0.
        assertEquals(0, NormalPeopleFaceMediaSet.ignoreFaces(new long[0], false));
    }

    @Test
    public void facesRemovedFromAPersonGoToANewlyNamedPersonOrOutOfEveryPerson() {
        FaceClusterInfo ann = person(100, "Ann");
        face(1, 7, 100);
        face(2, 8, 100);
        face(3, 9, 100);
        NormalPeopleFaceMediaSet set = new NormalPeopleFaceMediaSet(ann.getRowId(), null, "Ann", 100, 0);
        // Held in an array so that the lambda reads whichever media ids are set when it runs; they
        // are changed to media 8 before the second move.
        long[][] media = {{7}};
        RemoveFromFaceAlbumHandler handler = new RemoveFromFaceAlbumHandler(null, set,
                target -> NormalPeopleFaceMediaSet.doMoveFacesToAnotherWithMediaId(target, media[0], 100));

        // The name page names a person that does not exist yet: it is made, and face 1 goes to it.
        handler.finishWhenGetContact(new PeopleContactInfo("Cara", "friend"));
        // The new person is found by the name that was typed, with the relation the contact gave.
        FaceClusterInfo cara = GalleryEntityManager.getInstance().find(FaceClusterInfo.class, "faceName = ?",
                new String[]{"Cara"});
        assertEquals(PeopleContactInfo.Relation.friend.getRelationType(), cara.getRelationType());
        assertEquals(1, FaceDataManager.getFaceInfoListGroupId(null, String.valueOf(cara.getClusterId())).size());

        // No person chosen: face 2 no longer counts for anyone.
        media[0] = new long[]{8};
        // A null target takes media 8's face out of cluster 100, which after the first move held
        // faces 2 and 3 and now keeps only face 3.
        NormalPeopleFaceMediaSet.doMoveFacesToAnotherWithMediaId(null, media[0], 100);
        assertEquals(1, FaceDataManager.getFaceInfoListGroupId(null, "100").size());
        // Called with no contact, after which nothing more is asserted.
        handler.finishWhenGetContact(null);
    }
}
