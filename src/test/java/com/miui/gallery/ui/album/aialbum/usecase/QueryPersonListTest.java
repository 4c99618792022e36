/*
 * Scans three photos, inserts two people and attaches faces to the photos, then reads the people
 * through QueryPersonList over the album repository. The assertions check that people are ordered
 * by face count and that a person's cover is the photo its face is on. The database is reset
 * before and after, and the entity manager after.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The AI albums' people: one bean a person, the one with the most faces first, its cover face's photo as cover. */
@RunWith(RobolectricTestRunner.class)
public class QueryPersonListTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void thePeopleComeTheLargestFirstWithTheirCoverFace() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:06:11 09:00:00");
        File third = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2024:06:12 09:00:00");
        FaceClusterInfo ben = DataLayerTestSupport.person(100, "Ben");
        // Ben is inserted with the id 100 that his single face refers to below.
        GalleryEntityManager.getInstance().insert(ben);
        GalleryEntityManager.getInstance().insert(DataLayerTestSupport.person(200, "Anna"));
        // Ben (100) gets one face and Anna (200) two, so Anna leads by count.
        DataLayerTestSupport.addFace(1, first, 100);
        DataLayerTestSupport.addFace(2, second, 200);
        DataLayerTestSupport.addFace(3, third, 200);

        AIAlbumPageViewBean.FaceInfoList people = new QueryPersonList(ModelManager.getInstance()
                .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)).buildFlowable(0).blockingFirst();

        assertEquals(2, people.size());
        // Face group ids come back as strings, so the cluster ids are compared as text.
        assertEquals("200", people.get(0).getFaceGroupId());
        assertEquals("100", people.get(1).getFaceGroupId());
        // Ben's only face is on the first photo, so that photo is his cover.
        assertEquals(first.getPath(), people.get(1).getCoverPath());
    }
}
