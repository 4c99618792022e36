/*
 * Inserts two people through the entity manager, marks one with visibility type 2, and checks that
 * QueryIgnorePeopleCoverList returns only that person with its name and cluster id. The database
 * is reset before and after, and the entity manager after.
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

/** The ignored people: one bean an ignored person, its name as title; the shown people are not among them. */
@RunWith(RobolectricTestRunner.class)
public class QueryIgnorePeopleCoverListTest {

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
    public void onlyTheIgnoredPeopleAreListed() throws Exception {
        // Ben keeps the visibility that person() gives, so he stands for a shown person.
        GalleryEntityManager.getInstance().insert(DataLayerTestSupport.person(100, "Ben"));
        FaceClusterInfo anna = DataLayerTestSupport.person(200, "Anna");
        // Type 2 is the visibility that places Anna among the ignored people in the assertions
        // below.
        anna.mVisibilityType = 2;
        GalleryEntityManager.getInstance().insert(anna);

        AIAlbumPageViewBean.FaceList ignored = new QueryIgnorePeopleCoverList(ModelManager.getInstance()
                .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)).buildFlowable(-1).blockingFirst();

        assertEquals(1, ignored.size());
        assertEquals("Anna", ignored.get(0).getTitle());
        // The bean's id is the cluster id given to person(), here 200.
        assertEquals(200, ignored.get(0).getId());
    }
}
