/*
 * Opens the preview-select page in choice mode on two photos, with the older one already checked,
 * then drives the check box in its top bar. The box shows whether the item on screen is checked. A
 * click checks it and at once sets the activity result to RESULT_OK with the checked ids, the
 * seeded id first. The back action then finishes the page.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo page in choice mode: its top bar checks the item shown, and the page's result is the checked ids. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageChoiceModeTest {

    @Before
    public void setUp() throws Exception {
        // Each test scans its own photos, so the database starts empty.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Waits out background work before the reset so it can't write into the next test's
        // database.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theTopBarsCheckBoxChecksTheShownItem() throws Exception {
        long older = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        // This photo is an hour newer than IMG_1, so it is the item the page opens on.
        long shown = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2024:03:01 11:00:00");
        // Seeds the selection with only the older id, so the item on screen starts unchecked.
        Intent intent = new Intent().setData(GalleryContract.Media.URI)
                .putExtra(PhotoPageIntent.EXTRA_IN_CHOICE, true)
                .putExtra(PhotoPageIntent.EXTRA_CHECKED_IDS, new long[]{older});
        PhotoPreviewSelectActivity page = Robolectric.buildActivity(PhotoPreviewSelectActivity.class, intent).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0 && fragment.getCurrentItem() != null);

        CheckBox checkBox = page.findViewById(R.id.item_check);
        // The choice bar is the activity's top bar, shown in place of the date title.
        assertEquals(page.findViewById(R.id.top_bar_container), page.getSupportActionBar().getCustomView());
        // This is an equality check, not a flag test: the custom view must be the only display
        // option, so the title and home options are off.
        assertEquals(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM, page.getSupportActionBar().getDisplayOptions());
        assertEquals(shown, fragment.getCurrentItem().getKey());
        assertFalse(checkBox.isChecked());
        assertEquals("IMG_2.jpg", ((TextView) page.findViewById(R.id.photo_page_top_bar_title)).getText().toString());

        checkBox.performClick();
        assertTrue(checkBox.isChecked());
        // The result is set by the click itself, without leaving the page; the seeded id stays
        // first and the new one is appended after it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertArrayEquals(new long[]{older, shown},
                shadowOf(page).getResultIntent().getLongArrayExtra(PhotoPageIntent.EXTRA_CHECKED_IDS));

        page.findViewById(R.id.action_back).performClick();
        assertTrue(page.isFinishing());
    }
}
