/*
 * Checks how ImageAlgoData reads scene tags given to setTag. An ID card tag counts as private but
 * not as a document, with tag type 3. A railway ticket tag counts as a document and not as
 * private. isImageSceneCanSegment accepts the cat and dog breed tags but rejects ice cream.
 */
package com.miui.gallery.ui.photoPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo's scene tags as the photo page reads them: documents, private ones, and what can be cut out. */
@RunWith(RobolectricTestRunner.class)
public class ImageAlgoDataTest {
    private static final int ID_CARD = 145;
    private static final int RAILWAY_TICKET = 143;
    private static final int CAT = 109;
    private static final int DOG_BREED = 830;
    private static final int ICE_CREAM = 27;

    @Test
    public void aPrivateCertificateIsMarkedPrivateFirstAndATicketIsADocument() {
        ImageAlgoData data = new ImageAlgoData();
        data.setTag(ID_CARD);
        assertTrue(data.isPrivacyProtectTag());
        assertFalse(data.isDoc());
        // Setting the same tag a second time leaves the outcome unchanged: the type read
        // afterwards is still expected to be 3.
        data.setTag(ID_CARD);
        assertEquals(3, data.getTagType());

        ImageAlgoData ticket = new ImageAlgoData();
        ticket.setTag(RAILWAY_TICKET);
        assertTrue(ticket.isDoc());
        assertFalse(ticket.isPrivacyProtectTag());
    }

    @Test
    public void petsCanBeCutOutButFoodCannot() {
        ImageAlgoData data = new ImageAlgoData();
        assertTrue(data.isImageSceneCanSegment(CAT));
        assertTrue(data.isImageSceneCanSegment(DOG_BREED));
        assertFalse(data.isImageSceneCanSegment(ICE_CREAM));
        // No tag was ever set on this object, so isCatDogCarTag is expected to follow the segment
        // flag alone.
        data.setCanSegment(true);
        assertTrue(data.isCatDogCarTag());
    }
}
