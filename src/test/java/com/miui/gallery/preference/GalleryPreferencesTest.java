package com.miui.gallery.preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryPreferencesTest {

    @Test
    public void bothPreferenceFrontsShareTheNetworkAgreement() {
        assertFalse(BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey());
        assertFalse(BaseGalleryPreferences.CTA.canConnectNetwork());
        GalleryPreferences.CTA.setCanConnectNetwork(true);
        assertTrue(BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey());
        assertTrue(BaseGalleryPreferences.CTA.canConnectNetwork());
    }

    @Test
    public void settersAndGettersOfOneValueMeetUnderOneKey() {
        GalleryPreferences.Album.setIsShowScreenshot(true);
        assertTrue(GalleryPreferences.Album.isShowScreenshot());
        GalleryPreferences.Guide.setShouldShowCollectionGuide(false);
        assertTrue(GalleryPreferences.Guide.isEverSetShouldShowCollectionGuide());
        assertFalse(GalleryPreferences.Guide.shouldShowCollectionGuide());
        GalleryPreferences.OCRPref.setOCRCount(10, 4);
        assertEquals(10, GalleryPreferences.OCRPref.getOCRAllCount());
        assertEquals(4, GalleryPreferences.OCRPref.getOCRProcessedCount());
        GalleryPreferences.OCRPref.incOCRTotalDuration(GalleryPreferences.OCRPref.getOCRTotalDuration(), 30L);
        GalleryPreferences.OCRPref.incOCRTotalDuration(GalleryPreferences.OCRPref.getOCRTotalDuration(), 12L);
        assertEquals(42L, GalleryPreferences.OCRPref.getOCRTotalDuration());
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed("acc", false);
        assertTrue(GalleryPreferences.MiCloud.isPrivacyPolicyRejected("acc"));
        assertFalse(GalleryPreferences.MiCloud.isPrivacyPolicyRejected("other"));
    }
}
