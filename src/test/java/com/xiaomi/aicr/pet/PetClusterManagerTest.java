/*
 * Tests the pet-cluster manager's static parsing and serialization helpers without a service.
 * Results come in a Bundle whose writeBackFlag picks the path: flag 1 carries JSON inline under
 * petFeaturesJson, and flag 2 a read-only descriptor under stockInfoPfd holding JSON written by
 * writeStringToPfd. The binary format is a feature count followed by each feature from
 * serializePetFeature, read back by deserializePetFeatures from a descriptor.
 */
package com.xiaomi.aicr.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.tetras.pet.model.PetInfo;
import com.tetras.pet.model.Point3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetClusterManagerTest {

    /** The AI service's pet results arrive inline or through a descriptor and come back parsed. */
    @Test
    public void serviceResultsAreParsedInlineAndFromADescriptor() throws Exception {
        Bundle inline = new Bundle();
        inline.putInt("writeBackFlag", PetClusterManager.WRITE_BACK_FLAG_1);
        // The JSON feature array [1,2,3] becomes a byte array and faceRect becomes a RectF, so
        // right reads back as 30.
        inline.putString("petFeaturesJson", "[{\"filePath\":\"/sdcard/DCIM/cat.jpg\",\"groupId\":4,\"bestFlag\":1,"
                + "\"petInfo\":{\"id\":9,\"faceRect\":{\"left\":1,\"top\":2,\"right\":30,\"bottom\":40},"
                + "\"qualityScore\":0.8,\"feature\":[1,2,3]}}]");
        List<PetFeature> features = PetClusterManager.processDataToFeatures(inline);
        assertEquals(1, features.size());
        PetFeature cat = features.get(0);
        assertEquals("/sdcard/DCIM/cat.jpg", cat.filePath);
        assertEquals(4, cat.groupId);
        assertEquals(1, cat.bestFlag);
        assertEquals(30f, cat.petInfo.faceRect.right, 0f);
        assertArrayEquals(new byte[]{1, 2, 3}, cat.petInfo.feature);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stock");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Writing with the manager's own helper keeps the encoding the same one
            // processStockDataToFeatures decodes.
            PetClusterManager.writeStringToPfd("[{\"groupId\":7,\"featureID\":21}]", out);
        }
        Bundle shared = new Bundle();
        shared.putInt("writeBackFlag", PetClusterManager.WRITE_BACK_FLAG_2);
        // The manager closes the descriptor's stream when it has read it.
        shared.putParcelable("stockInfoPfd", ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        // One JSON object gives one PetStockUpdateInfo, with groupId 7 and featureID 21.
        List<PetStockUpdateInfo> moves = PetClusterManager.processStockDataToFeatures(shared);
        assertEquals(1, moves.size());
        assertEquals(7, moves.get(0).groupId);
        assertEquals(21, moves.get(0).featureID);

        // A write-back mode the manager does not know gives no features.
        Bundle unknown = new Bundle();
        unknown.putInt("writeBackFlag", PetClusterManager.WRITE_BACK_FLAG_3);
        // The result is an empty list and not null, so isEmpty can be called on it.
        assertTrue(PetClusterManager.processDataToFeatures(unknown).isEmpty());
    }

    /** Features written one by one after their count read back whole, absent fields included. */
    @Test
    public void binaryFeaturesReadBackWhole() throws Exception {
        PetFeature dog = new PetFeature();
        dog.filePath = "/sdcard/DCIM/dog.jpg";
        dog.groupId = 2;
        dog.bestFlag = 0;
        dog.petInfo = new PetInfo();
        dog.petInfo.id = 5;
        dog.petInfo.faceRect = new RectF(1, 2, 3, 4);
        dog.petInfo.bodyRect = new RectF(0, 0, 10, 20);
        dog.petInfo.points = new Point3f[]{new Point3f(1, 2, 3), new Point3f(4, 5, 6)};
        dog.petInfo.feature = new byte[]{9, 8, 7};
        dog.petInfo.occludeScore = 0.25f;
        dog.petInfo.reservedParam = "r";
        // noPath never sets filePath or points and uses empty rects and an empty reserved string,
        // covering absent fields next to a full feature.
        PetFeature noPath = new PetFeature();
        noPath.groupId = 3;
        noPath.petInfo = new PetInfo();
        noPath.petInfo.faceRect = new RectF();
        noPath.petInfo.bodyRect = new RectF();
        noPath.petInfo.reservedParam = "";

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "features");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The count comes first, and the reader takes that many features, so it must equal the
            // number serialized after it.
            out.writeInt(2);
            PetClusterManager.serializePetFeature(dog, out);
            PetClusterManager.serializePetFeature(noPath, out);
        }
        List<PetFeature> read = PetClusterManager.deserializePetFeatures(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        assertEquals(2, read.size());
        PetFeature first = read.get(0);
        assertEquals(dog.filePath, first.filePath);
        // bodyRect, the 3D points, feature bytes, occlusion score and reserved string each
        // round-trip; the second point reads z = 6.
        assertEquals(new RectF(0, 0, 10, 20), first.petInfo.bodyRect);
        assertEquals(6f, first.petInfo.points[1].z, 0f);
        assertArrayEquals(dog.petInfo.feature, first.petInfo.feature);
        assertEquals(0.25f, first.petInfo.occludeScore, 0f);
        assertEquals("r", first.petInfo.reservedParam);
        // The absent path and points come back null, not empty, and groupId 3 is still in its
        // place after them.
        assertEquals(null, read.get(1).filePath);
        assertEquals(3, read.get(1).groupId);
        assertEquals(null, read.get(1).petInfo.points);
    }

    /** A pet with no rects and no reserved value is written whole, so the feature after it still reads back. */
    @Test
    public void bareFeatureKeepsTheNextReadable() throws Exception {
        // bare sets nothing on its PetInfo, unlike noPath above, which set empty rects and an
        // empty string.
        PetFeature bare = new PetFeature();
        bare.petInfo = new PetInfo();
        PetFeature next = new PetFeature();
        next.groupId = 6;
        next.petInfo = new PetInfo();
        next.petInfo.reservedParam = "n";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bare");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(2);
            PetClusterManager.serializePetFeature(bare, out);
            PetClusterManager.serializePetFeature(next, out);
        }
        List<PetFeature> read = PetClusterManager.deserializePetFeatures(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        // Reading next's groupId 6 and reserved value "n" shows bare took up exactly its own
        // bytes.
        assertEquals(6, read.get(1).groupId);
        assertEquals("n", read.get(1).petInfo.reservedParam);
    }
}
