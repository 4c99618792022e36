/*
 * Checks the person's-page query: PeopleAndGroupRepositoryImpl.queryPeopleMediaCollections with a
 * group id returns one entry per photo that holds a counted face of that group, newest photo
 * first. Photos are scanned from files to get real ids, and face rows are inserted through the
 * entity manager with fixed face positions.
 */
package com.miui.gallery.card.ui.mediaCollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A person's page (PeopleAndGroupFragment through its view model): the photos in which the person's
 * faces were found, scanned from real files, newest first, each with its face region; a removed face
 * no longer brings its photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndGroupRepositoryTest {

    /**
     * A clean database and entity manager, so only this test's faces and photos exist.
     */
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

    /**
     * Inserts a face with faceFlag 0.
     */
    private static void face(long faceId, long mediaId, long clusterId) {
        face(faceId, mediaId, clusterId, 0);
    }

    private static void face(long faceId, long mediaId, long clusterId, int faceFlag) {
        // The constructor takes the media id first and the face id second, the reverse of this
        // method's parameters.
        FaceInfo face = new FaceInfo(mediaId, faceId, 1);
        face.setGroupId(clusterId);
        // The same region for every face; the third value comes back as the right-bottom x below.
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        face.setFaceFlag(faceFlag);
        GalleryEntityManager.getInstance().insert(face);
    }

    @Test
    public void aPersonsPageShowsThePhotosOfItsFacesNewestFirst() throws Exception {
        // Each photo gets a different capture time; the id returned is the photo's row id.
        long old = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "old.jpg", "2019:05:01 10:00:00");
        long recent = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "new.jpg", "2023:05:01 10:00:00");
        long other = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "other.jpg", "2021:05:01 10:00:00");
        face(1, old, 100);
        face(2, recent, 100);
        // A second face of the same person on the recent photo: the page still lists that photo
        // once.
        face(3, recent, 100);
        // A face of group 200, which a query for group 100 must leave out.
        face(4, other, 200);

        List<PeopleAndGroupMediaCollectionInfo> page = new PeopleAndGroupRepositoryImpl().queryPeopleMediaCollections("100");

        // Two entries, not three faces, so the result holds one entry per photo.
        assertEquals(2, page.size());
        assertEquals(recent, page.get(0).getMediaId());
        assertEquals(old, page.get(1).getMediaId());
        assertEquals("100", page.get(0).getGroupId());
        // A zero delta, because the stored float comes back unchanged.
        assertEquals(0.3f, page.get(0).getRightBottomX(), 0f);
        assertTrue(page.get(1).getLocalFile().endsWith("old.jpg"));
    }

    @Test
    public void aRemovedFaceNoLongerBringsItsPhoto() throws Exception {
        long kept = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "a.jpg", "2020:05:01 10:00:00");
        long removed = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "b.jpg", "2022:05:01 10:00:00");
        face(1, kept, 100);
        // Taken out of the person (the page's "remove from this person"): faceFlag 8.
        face(2, removed, 100, 8);

        List<PeopleAndGroupMediaCollectionInfo> page = new PeopleAndGroupRepositoryImpl().queryPeopleMediaCollections("100");

        // Only the face with flag 0 brings its photo back.
        assertEquals(1, page.size());
        assertEquals(kept, page.get(0).getMediaId());
    }
}
