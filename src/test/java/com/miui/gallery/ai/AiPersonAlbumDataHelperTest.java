/*
 * Three photos are scanned a day apart and two people are inserted with three faces between them,
 * and the content query must return only Ben's two photos. The result is checked for order, for
 * the face scales and flag on the newest item, and for giving the same files whether the person is
 * named by local cluster id or by server id. The gallery database is emptied before and after each
 * test so no rows carry over.
 */
package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.miui.gallery.ai.bean.AiSelectPhotoItem;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AI person album's photo choice reads one person's photos from the gallery provider (its server id or its local
 * id): the person's faces on their photos, newest photo first, each with its face box.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPersonAlbumDataHelperTest {

    @Before
    public void setUp() throws Exception {
        // Starts each test from an empty database, so the scanned photos below are the only media
        // rows.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The people were inserted through GalleryEntityManager's shared instance, so it is reset
        // along with the database once the test ends.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Reduces items to their local file paths so that order and membership compare as plain string
     * lists.
     */
    private static List<String> files(List<AiSelectPhotoItem> photos) {
        List<String> files = new ArrayList<>();
        for (AiSelectPhotoItem photo : photos) {
            files.add(photo.getLocalFile());
        }
        return files;
    }

    @Test
    public void aPersonsPhotosComeNewestFirstWithTheirFaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The capture dates set the expected order: IMG_2 (June 11) must come before IMG_1 (June
        // 10).
        File older = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:10 09:00:00");
        File newer = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:06:11 09:00:00");
        File anna = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2024:06:12 09:00:00");
        FaceClusterInfo ben = DataLayerTestSupport.person(100, "Ben");
        // Server id 9100 lets the last query find Ben with an empty local id.
        ben.setServerClusterId("9100");
        GalleryEntityManager.getInstance().insert(ben);
        GalleryEntityManager.getInstance().insert(DataLayerTestSupport.person(200, "Anna"));
        DataLayerTestSupport.addFace(1, older, 100);
        DataLayerTestSupport.addFace(2, newer, 100);
        // Anna's face sits on IMG_3, the newest photo, so its absence from the result shows the
        // query filters by person and not only by date.
        DataLayerTestSupport.addFace(3, anna, 200);

        // An empty server id and local id "100" make this a lookup by local cluster id.
        List<AiSelectPhotoItem> photos = AiPersonAlbumDataHelper.Companion.queryPeopleAlbumContent(context, "", "100");
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), files(photos));
        // The scales are floats, so they are compared with a 1e-6 tolerance; 0.2 is expected for
        // both width and height of the face on IMG_2.
        assertEquals(0.2f, photos.get(0).getFaceScaleW(), 1e-6f);
        assertEquals(0.2f, photos.get(0).getFaceScaleH(), 1e-6f);
        // The item's special flag must equal the specialTypeFlagsNew column of that file's own
        // cloud row.
        assertEquals(DataLayerTestSupport.cloudValue(newer, "specialTypeFlagsNew"), photos.get(0).getSpecialFlagNew());
        // the person by its server id alone, as an AI image names it
        assertEquals(files(photos),
                files(AiPersonAlbumDataHelper.Companion.queryPeopleAlbumContent(context, "9100", "")));
    }
}
