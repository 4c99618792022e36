package com.miui.gallery.assistant.process;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ExistAnalyticFaceTaskTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void theFacesThatTheAnalysisStoresCountAsProcessed() {
        // As the face analysis stores its results: a photo with a face, a photo without one (face id -1), and a photo
        // whose image was deleted (face flag 4).
        FaceInfo face = new FaceInfo(7, 70, 0);
        FaceInfo none = new FaceInfo(8, -1, 0);
        none.setGroupId(-1);
        FaceInfo deleted = new FaceInfo(9, 90, 0);
        deleted.mFaceFlag = 4;
        GalleryEntityManager.getInstance().insert(Arrays.asList(face, none, deleted));

        assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), ExistAnalyticFaceTask.getAllProcessedSuccessMedias());
    }
}
