/*
 * Inserts scene rows straight through the entity manager and reads the tag albums back through
 * QueryTagsCoverList over the album repository. Each album is flattened to its tag knowledge,
 * media ids and cover path, so one string assertion checks which scenes count, how tags are
 * ordered and which medium covers each. The entity manager is reset before and after so only these
 * scenes are seen.
 */
package com.miui.gallery.ui.album.aialbum;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.album.aialbum.usecase.QueryTagsCoverList;
import com.miui.gallery.ui.album.aialbum.viewbean.LocationAndTagsAlbumItemViewBean;
import com.miui.gallery.ui.album.aialbum.viewbean.TagsAlbumItemViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tag albums that the "more" list's AI entries come from: the scene tags of the analysed media. */
@RunWith(RobolectricTestRunner.class)
public class TagsCoverListTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Builds one scene per medium with the given tag, confidence and result flag and inserts it
     * directly.
     */
    private static void scene(long mediaId, String path, int tag, float confidence, int resultFlag) {
        MediaScene scene = new MediaScene(mediaId, 0, path, 10);
        scene.setSceneTag(tag);
        scene.setConfidence(confidence);
        scene.setResultFlag(resultFlag);
        GalleryEntityManager.getInstance().insert(scene);
    }

    @Test
    public void eachSceneTagIsAnAlbumTheLargestFirstWithItsMostConfidentMediumAsCover() {
        scene(1, "/sdcard/DCIM/doc1.jpg", 0, 0.9f, 0);
        scene(2, "/sdcard/DCIM/doc2.jpg", 0, 0.95f, 0);
        scene(3, "/sdcard/DCIM/cat.jpg", 5, 0.8f, 0);
        // Below the common threshold (0.3) and rejected by the user (-1): in no album.
        scene(4, "/sdcard/DCIM/weak.jpg", 0, 0.1f, 0);
        scene(5, "/sdcard/DCIM/rejected.jpg", 7, 0.9f, -1);

        QueryTagsCoverList useCase = new QueryTagsCoverList(
                ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY));
        List<String> albums = new ArrayList<>();
        for (LocationAndTagsAlbumItemViewBean bean : useCase.buildUseCaseFlowable(new QueryTagsCoverList.RequestBean(6))
                .blockingFirst().get()) {
            TagsAlbumItemViewBean tag = (TagsAlbumItemViewBean) bean;
            albums.add(tag.getTagKnowledge() + " " + tag.getMediaIds() + " " + tag.getCoverPath());
        }
        // Tag 0 has two media (doc1 and doc2) and comes before tag 5 with one; doc2's 0.95 beats
        // doc1's 0.9, so it is the cover and listed first. Tag 7 is missing because its only scene
        // was rejected.
        assertEquals("[/mi/0 2,1 /sdcard/DCIM/doc2.jpg, /mi/5 3 /sdcard/DCIM/cat.jpg]", albums.toString());
    }
}
