/*
 * Builds people and faces directly in the entity database, runs DoublePeopleGroupCreator.create,
 * and reads back the resulting GroupInfo and GroupImageInfo rows. Ann and Bob share media 1 to 7,
 * while Ann and Cara share media 11 to 16, so only the first pair should form a group. A second
 * run must not add another. The other test makes the same pair and reads the groups through
 * PeoplePageViewModel.loadGroupData.
 */
package com.miui.gallery.people.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.people.PeoplePageViewModel;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.xiaomi.facecluster.FaceCluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * People groups are made on the device: two people seen together on at least seven photos (with
 * two faces each) become a group named after both, holding those photos.
 */
@RunWith(RobolectricTestRunner.class)
public class DoublePeopleGroupCreatorTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    private static void person(long clusterId, String name) {
        // Each person has a single sub-cluster node, a name and local flag 1.
        FaceClusterInfo person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[]{
                new FaceCluster().new FaceSubClusterNode(1, new float[]{0.5f})});
        person.setFaceName(name);
        person.setLocalFlag(1);
        GalleryEntityManager.getInstance().insert(person);
    }

    private static void face(long faceId, long mediaId, long clusterId) {
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        face.setKeyPoint(new float[]{0.1f, 0.2f});
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    @Test
    public void twoPeopleOnSevenPhotosTogetherBecomeAGroup() {
        person(100, "Ann");
        person(200, "Bob");
        person(300, "Cara");
        for (long media = 1; media <= 7; media++) {
            // Face ids media*10 and media*10+1 stay unique; media 3, for example, gives face 30
            // for Ann and face 31 for Bob.
            face(media * 10, media, 100);
            face(media * 10 + 1, media, 200);
        }
        // Ann and Cara share six photos only: not enough for a group.
        for (long media = 11; media <= 16; media++) {
            face(media * 10, media, 100);
            face(media * 10 + 1, media, 300);
        }

        new DoublePeopleGroupCreator().create();

        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, null, null);
        assertEquals(1, groups.size());
        GroupInfo group = groups.get(0);
        // The group name is built from two_group_name with Ann first and Bob second.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.two_group_name, "Ann", "Bob"), group.getMName());
        List<GroupImageInfo> images = GalleryEntityManager.getInstance().query(GroupImageInfo.class,
                "localGroupId = ?", new String[]{group.getMLocalId()});
        assertEquals(7, images.size());
        // Every image is one of media 1 to 7, so none of Ann and Cara's media 11 to 16 slipped in.
        assertTrue(images.stream().allMatch(image -> image.getMMediaId() >= 1 && image.getMMediaId() <= 7));

        // A second run makes no group again from photos that are in a group already.
        new DoublePeopleGroupCreator().create();
        assertEquals(1, GalleryEntityManager.getInstance().query(GroupInfo.class, null, null).size());
    }

    /** The people page lists the groups through the main provider's ordered groups. */
    @Test
    public void theNewGroupIsOnThePeoplePage() {
        person(100, "Ann");
        person(200, "Bob");
        for (long media = 1; media <= 7; media++) {
            face(media * 10, media, 100);
            face(media * 10 + 1, media, 200);
        }
        new DoublePeopleGroupCreator().create();

        List<PeopleDataFactory.PeopleAlbum> groups =
                new PeoplePageViewModel(RuntimeEnvironment.getApplication()).loadGroupData();
        assertEquals(1, groups.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.two_group_name, "Ann", "Bob"),
                groups.get(0).mAlbumName);
    }
}
