/*
 * Builds a custom type with two scanned photos, has a fresh view model load it, and polls until
 * its flat list is filled. The list starts open: the group item followed by its two child items.
 * Toggling the group by the type's id folds it to the lone group, and toggling again must give
 * back a list equal to the first one.
 */
package com.miui.gallery.biz.cardlicense.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The card-licence page's flat list: a group's photos follow it while it is open, and go when it folds. */
@RunWith(RobolectricTestRunner.class)
public class CardLicenseViewModelTest {

    @Before
    public void setUp() throws Exception {
        // Emptied before the test so only the type made here is loaded.
        DataLayerTestSupport.resetDatabase();
        // Opened now with this test's application: work that an earlier test left running could otherwise open its
        // own application's database as the gallery's.
        GalleryDBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void foldingAGroupTakesItsPhotosOutOfTheListAndOpeningPutsThemBack() throws Exception {
        long a = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "licence_a.jpg", "2024:05:01 09:00:00");
        long b = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "licence_b.jpg", "2024:05:02 09:00:00");
        long id = CardLicenseRepositoryImpl.getInstance().addCustomCardLicense("Licence", Arrays.asList(a, b));
        assertTrue("id " + id, id > 0);

        CardLicenseViewModel viewModel = new CardLicenseViewModel();
        viewModel.loadCardLicenseData(true);
        // Up to 300 rounds of 10 ms, idling the main looper each time so a posted result can land;
        // the list stays empty until the load finishes.
        for (int i = 0; i < 300 && viewModel.getAllResultItem().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<ExpandableFlatItem> open = viewModel.getAllResultItem();
        // One group plus its two photos, so a group is open by default.
        assertEquals(3, open.size());
        assertTrue(open.get(0) instanceof ExpandableFlatItem.Group);
        assertTrue(open.get(1) instanceof ExpandableFlatItem.Child);

        // toggleGroup takes the same id that addCustomCardLicense returned, and the fold shows at
        // once because the list is read again with no idling.
        viewModel.toggleGroup(id);
        List<ExpandableFlatItem> folded = viewModel.getAllResultItem();
        assertEquals(1, folded.size());
        assertFalse(((ExpandableFlatItem.Group) folded.get(0)).isExpanded);

        viewModel.toggleGroup(id);
        // The reopened list must equal the open one read before folding, so the children come back
        // in the same places.
        assertEquals(open, viewModel.getAllResultItem());
    }
}
