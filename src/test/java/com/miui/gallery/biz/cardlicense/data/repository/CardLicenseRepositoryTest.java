/*
 * Each test starts and ends on an emptied database. It scans two real photos to get their media
 * ids and adds them to a new custom type through the repository singleton. The test then finds
 * that type among the active ones by the id the add returned, and checks its name, that it is not
 * a system type, and the order of its photos.
 */
package com.miui.gallery.biz.cardlicense.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseMediaViewBean;
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseViewBean;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The card-licence album: a type that the user makes holds the photos picked for it (scanned from real files). */
@RunWith(RobolectricTestRunner.class)
public class CardLicenseRepositoryTest {

    @Before
    public void setUp() throws Exception {
        // Emptied before the test so the id lookup and the duplicate-name check meet no rows an
        // earlier test left behind.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Emptied again afterwards so the type and photos made here do not reach the next test.
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aCustomTypeHoldsItsPhotosNewestFirstAndItsNameOnce() throws Exception {
        long front = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "card_front.jpg", "2024:03:01 10:00:00");
        // The capture times are a day apart, so back is the newer photo and the one expected
        // first.
        long back = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "card_back.jpg", "2024:03:02 10:00:00");
        CardLicenseRepositoryImpl repository = CardLicenseRepositoryImpl.getInstance();

        // Any positive id means the type was stored; -1, asserted next, is what a refused add
        // returns.
        long id = repository.addCustomCardLicense("Membership", Arrays.asList(front, back));
        assertTrue(id > 0);
        // A second active custom type of the same name is refused.
        assertEquals(-1L, repository.addCustomCardLicense("Membership", Collections.singletonList(front)));

        CardLicenseViewBean type = null;
        // The active list holds system types too, so the loop keeps only the bean whose id
        // matches; type stays null if the new type was not listed.
        for (CardLicenseViewBean bean : repository.queryActiveCardLicenseViewBean()) {
            if (bean.getCardLicenseId() == id) {
                type = bean;
            }
        }
        assertNotNull(type);
        assertEquals("Membership", type.getDisplayName());
        assertFalse(type.isSystemCardLicense());
        List<Long> media = new ArrayList<>();
        for (CardLicenseMediaViewBean bean : type.getCardLicenseMediaViewBeanList()) {
            media.add(bean.getMediaId());
        }
        // The ids were passed as front then back but come out back then front, so the order
        // follows capture time, not the order given to the add.
        assertEquals(Arrays.asList(back, front), media);
    }
}
