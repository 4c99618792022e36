package com.miui.gallery.biz.journey.data.db;

import static org.junit.Assert.assertEquals;


import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The members of the journeys (gallery_info.db's journey_member table) of photos that the scanner
 * put in: the normal members by journey, and the members of changed media, as the journey module's
 * persist observer reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyMemberDBUtilsTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    /** A member row of a journey for a media in the given local status. */
    public static JourneyMember member(String collectionId, long mediaId, int status) {
        JourneyMember member = new JourneyMember();
        member.setMLocalCollectionId(collectionId);
        member.setMMediaId(mediaId);
        member.setMLocalStatus(status);
        return member;
    }

    @Test
    public void normalMembersByJourneyAndMembersOfChangedMedia() throws Exception {
        long beach = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230801_100000.jpg", "2023:08:01 10:00:00");
        long harbour = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20230802_100000.jpg", "2023:08:02 10:00:00");
        long temple = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20231105_100000.jpg", "2023:11:05 10:00:00");
        // A journey id with a quote stays one value in the IN list.
        assertEquals(3, GalleryInfoEntityManager.getInstance().insert(Arrays.asList(
                member("1690876800000", beach, 1),
                member("1690876800000", harbour, 2),
                member("Kyoto's", temple, 1))));

        Map<String, List<JourneyMember>> normal = JourneyMemberDBUtils.INSTANCE.queryAllNormal(
                Arrays.asList("1690876800000", "Kyoto's"));
        assertEquals(2, normal.size());
        assertEquals(1, normal.get("1690876800000").size());
        assertEquals(beach, normal.get("1690876800000").get(0).getMMediaId());
        assertEquals(temple, normal.get("Kyoto's").get(0).getMMediaId());

        // The blocked member is among the members of its changed media, and can be deleted.
        List<JourneyMember> changed = JourneyMemberDBUtils.INSTANCE.batchQueryByMediaIds(Arrays.asList(beach, harbour));
        HashSet<Long> mediaIds = new HashSet<>();
        for (JourneyMember member : changed) {
            mediaIds.add(member.getMMediaId());
        }
        assertEquals(new HashSet<>(Arrays.asList(beach, harbour)), mediaIds);
        assertEquals(2, JourneyMemberDBUtils.INSTANCE.queryAllMemberByCollectionId("1690876800000").size());
    }
}
