package com.miui.gallery.provider.facecover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old people's merge: with no old people left the merge is over, and the stop of the cloud's clustering is
 * kept only once the cloud was told (signed out, it can't be).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFaceMergeManagerTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theStopIsKeptOnlyOnceTheCloudWasTold() throws Exception {
        // What the face sync leaves once every old person is synced.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseGalleryPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putBoolean("Face_allOldPeopleSynced", true).commit();
        assertTrue(LocalFaceMergeManager.Companion.checkMerged());

        LocalFaceMergeManager.Companion.notifyCloudStopPeopleClassify();

        assertFalse(GalleryPreferences.Face.isOldPeopleHasStopCalculated());
    }
}
