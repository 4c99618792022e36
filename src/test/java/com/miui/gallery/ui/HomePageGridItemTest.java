/*
 * Checks three behaviours of the grid cell, each on a fresh instance. Choice mode toggles the
 * check box and clears the checked state on exit. The type indicator is shown only for videos, as
 * minutes and seconds. Measuring gives a height equal to the exact width.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The photos page's grid cell: its check box in choice mode, its video length mark and its square
 * shape.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageGridItemTest {

    /**
     * Built from the application context with no attribute set, so every test starts from the
     * view's defaults.
     */
    private HomePageGridItem newItem() {
        return new HomePageGridItem(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void choiceModeShowsTheCheckBoxAndLeavingItUnchecks() {
        HomePageGridItem item = newItem();
        assertFalse(item.isChecked());

        item.setCheckable(true);
        item.setChecked(true);
        assertEquals(View.VISIBLE, item.getCheckBox().getVisibility());
        assertTrue(item.isChecked());

        // Leaving choice mode unchecks the cell as well as hiding the box, so a later choice never
        // starts pre-checked.
        item.setCheckable(false);
        assertFalse(item.isChecked());
        assertEquals(View.GONE, item.getCheckBox().getVisibility());
    }

    @Test
    public void aVideoShowsItsLengthAnImageNoMark() {
        HomePageGridItem item = newItem();
        // The length is in seconds, so 65 seconds is formatted as one minute and five seconds,
        // "01:05"; the empty set passes no extra flags.
        item.bindIndicator("video/mp4", 65, Collections.emptySet());
        assertEquals(View.VISIBLE, item.getTypeIndicator().getVisibility());
        assertEquals("01:05", item.getTypeIndicator().getText().toString());

        item.bindIndicator("image/jpeg", 0, Collections.emptySet());
        assertEquals(View.GONE, item.getTypeIndicator().getVisibility());
    }

    @Test
    public void theCellIsAsHighAsItIsWide() {
        HomePageGridItem item = newItem();
        int width = View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY);
        // The height is left unspecified, so the 240 measured below can only come from the width.
        item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(240, item.getMeasuredHeight());
    }
}
