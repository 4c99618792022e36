/*
 * Checks that preference values written through one front or one caller are read back through the
 * others under the same key. Covered are the network agreement flag that BaseGalleryPreferences
 * and GalleryPreferences share, plain setter and getter pairs, and callers such as the analysis
 * tasks, the people face manager and the track report, which decide from stored values. There is
 * no reset step: the tests rely on Robolectric giving each test a fresh application and
 * preferences.
 */
package com.miui.gallery.preference;

import com.miui.gallery.assistant.process.ExistAnalyticFaceTask;
import com.miui.gallery.assistant.process.ExistAnalyticSceneTask;
import com.miui.gallery.cloud.peopleface.LocalPeopleFaceManager;
import com.miui.gallery.util.TrackReportUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryPreferencesTest {

    /**
     * Before any write, the key is absent and reads as false. One write through GalleryPreferences
     * makes the base front see both the key and the value.
     */
    @Test
    public void bothPreferenceFrontsShareTheNetworkAgreement() {
        assertFalse(BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey());
        assertFalse(BaseGalleryPreferences.CTA.canConnectNetwork());
        GalleryPreferences.CTA.setCanConnectNetwork(true);
        assertTrue(BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey());
        assertTrue(BaseGalleryPreferences.CTA.canConnectNetwork());
    }

    /**
     * Pairs whose getter and setter have different names, or whose value is split, sum or
     * account-scoped, so a mismatched key would show here.
     */
    @Test
    public void settersAndGettersOfOneValueMeetUnderOneKey() {
        GalleryPreferences.Album.setIsShowScreenshot(true);
        assertTrue(GalleryPreferences.Album.isShowScreenshot());
        GalleryPreferences.Guide.setShouldShowCollectionGuide(false);
        // Storing false still counts as having set the value.
        assertTrue(GalleryPreferences.Guide.isEverSetShouldShowCollectionGuide());
        assertFalse(GalleryPreferences.Guide.shouldShowCollectionGuide());
        // Total and processed counts are stored together and read back separately: 10 and 4.
        GalleryPreferences.OCRPref.setOCRCount(10, 4);
        assertEquals(10, GalleryPreferences.OCRPref.getOCRAllCount());
        assertEquals(4, GalleryPreferences.OCRPref.getOCRProcessedCount());
        // Each call passes the current total and a delta: from a fresh 0, 0 + 30 gives 30, then 30
        // + 12 gives 42.
        GalleryPreferences.OCRPref.incOCRTotalDuration(GalleryPreferences.OCRPref.getOCRTotalDuration(), 30L);
        GalleryPreferences.OCRPref.incOCRTotalDuration(GalleryPreferences.OCRPref.getOCRTotalDuration(), 12L);
        assertEquals(42L, GalleryPreferences.OCRPref.getOCRTotalDuration());
        // Storing false for "acc" reads as a rejection for that account only. "other", never
        // written, is not rejected.
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed("acc", false);
        assertTrue(GalleryPreferences.MiCloud.isPrivacyPolicyRejected("acc"));
        assertFalse(GalleryPreferences.MiCloud.isPrivacyPolicyRejected("other"));
    }

    @Test
    public void whatTheCallersStoreTheyReadBack() {
        // The analysis tasks resume from the water level that the last run kept.
        ExistAnalyticFaceTask face = new ExistAnalyticFaceTask(0);
        // The level is stored by setProcessedImageWaterLevel, and a new task reads it in its
        // constructor, so only the stored value can give 42.
        face.mLevelAtomic.set(42);
        face.setProcessedImageWaterLevel();
        assertEquals(42, new ExistAnalyticFaceTask(0).mLevelAtomic.get());
        // The scene task keeps its own level: 17 here does not disturb the face task's 42.
        ExistAnalyticSceneTask scene = new ExistAnalyticSceneTask(0);
        scene.mLevelAtomic.set(17);
        scene.setProcessedImageWaterLevel();
        assertEquals(17, new ExistAnalyticSceneTask(0).mLevelAtomic.get());
        // A reset of the people state or a face cluster report is held back after it has just run.
        assertTrue(LocalPeopleFaceManager.Companion.shouldResetPeopleState());
        GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(System.currentTimeMillis());
        assertFalse(LocalPeopleFaceManager.Companion.shouldResetPeopleState());
        // The same pattern for the face cluster report: due with no time stored, not due right
        // after.
        assertTrue(TrackReportUtil.shouldTrackNow());
        GalleryPreferences.Face.setTrackFaceClusterCountTime(System.currentTimeMillis());
        assertFalse(TrackReportUtil.shouldTrackNow());
        // Each account's people sync resumes from its own token.
        GalleryPreferences.Face.setPeopleSyncToken("a", "p1");
        GalleryPreferences.Face.setPeopleImageSyncToken("a", "i1");
        GalleryPreferences.Face.setGroupSyncToken("a", "g1");
        assertEquals("p1", GalleryPreferences.Face.getPeopleSyncToken("a"));
        assertEquals("i1", GalleryPreferences.Face.getPeopleImageSyncToken("a"));
        assertEquals("g1", GalleryPreferences.Face.getGroupSyncToken("a"));
        // Account "b" was never written, so its token reads as null.
        assertEquals(null, GalleryPreferences.Face.getPeopleSyncToken("b"));
        // The face merge's flags.
        GalleryPreferences.Face.setHasNewPeopleSynced(true);
        GalleryPreferences.Face.setHasOldPeople(true);
        GalleryPreferences.Face.setOldPeopleStopCalculateState(true);
        assertTrue(GalleryPreferences.Face.hasNewPeopleSynced());
        assertTrue(GalleryPreferences.Face.hasOldPeople());
        assertTrue(GalleryPreferences.Face.isOldPeopleHasStopCalculated());
        // The featured page's card licence hint flag.
        GalleryPreferences.CardLicense.setFeaturedCardLicenseHintFlag(1);
        assertEquals(1, GalleryPreferences.CardLicense.getShowCardLicenseHintFlag());
    }
}
