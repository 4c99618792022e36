/*
 * Sets up two pet clusters with one face each through the entity manager, runs the merge with the
 * unnamed cluster as source and the named one as target, then checks the outcome by querying the
 * database. Setup and teardown both reset the database and the entity manager, so each test starts
 * empty and leaves no rows behind.
 */
package com.miui.gallery.people.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Merging two pets: the named pet keeps its group, the other pet's faces move into it and its group goes. */
@RunWith(RobolectricTestRunner.class)
public class PetMergeOperationTest {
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
     * A pet is a face cluster whose cluster type is "PET". The name is stored as given, so the
     * empty string here is how the test makes an unnamed pet.
     */
    private static void addPet(long clusterId, String name) {
        FaceClusterInfo pet = DataLayerTestSupport.person(clusterId, name);
        pet.setClusterType("PET");
        GalleryEntityManager.getInstance().insert(pet);
    }

    private static void addFace(long faceId, File photo, long clusterId) {
        // The face's first argument is the photo's database id, read back from the scanned photo's
        // row and parsed as a long, so the photo must be scanned before its face is added.
        FaceInfo face = new FaceInfo(Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id")), faceId, 1);
        face.setGroupId(clusterId);
        face.setFaceType("PET");
        face.setFacePos(0.1f, 0.2f, 0.3f, 0.4f);
        GalleryEntityManager.getInstance().insert(face);
    }

    @Test
    public void theUnnamedPetMovesIntoTheNamedOne() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        addPet(100, "Rex");
        addPet(200, "");
        addFace(1, first, 100);
        addFace(2, second, 200);

        // The first model is the source (cluster 200, no name) and the second is the target
        // (cluster 100, "Rex"). doOperation must report success.
        assertTrue(new PetMergeOperation(new PetOperationModel(200, ""), new PetOperationModel(100, "Rex"))
                .doOperation());

        // Afterwards both faces carry group 100, cluster 200's row is gone, and cluster 100 still
        // has exactly one row.
        assertEquals(2, GalleryEntityManager.getInstance().query(FaceInfo.class, "groupId = 100", null).size());
        assertEquals(0, GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = 200", null).size());
        assertEquals(1, GalleryEntityManager.getInstance().query(FaceClusterInfo.class, "clusterId = 100", null).size());
    }
}
