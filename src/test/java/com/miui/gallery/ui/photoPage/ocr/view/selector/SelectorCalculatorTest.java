package com.miui.gallery.ui.photoPage.ocr.view.selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OCR selection handles of a character box (corners clockwise from the lower start corner): level text
 * hangs the start handle below-left of its start corner and the end handle below-right of its end corner; a
 * rising baseline turns them by its tilt; a box that is not four corners has no handles.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorCalculatorTest {

    @Test
    public void levelTextHangsItsHandlesBelowTheBaseline() {
        SelectorCalculator calculator = SelectorCalculator.newInstance(new float[]{100, 140, 100, 100, 140, 100, 140, 140});
        assertTrue(calculator instanceof CalculatorNormal);
        calculator.calculate();
        float w = SelectorCalculator.SELECTOR_WIDTH;
        float h = SelectorCalculator.SELECTOR_HEIGHT;
        assertEquals(0, calculator.getDegrees(), 0);
        assertArrayEquals(new float[]{100, 140, 100, 140 + h, 100 - w, 140 + h, 100 - w, 140}, calculator.getStart(), 0.001f);
        assertArrayEquals(new float[]{140, 140, 140 + w, 140, 140 + w, 140 + h, 140, 140 + h}, calculator.getEnd(), 0.001f);
    }

    @Test
    public void aRisingBaselineTurnsTheHandlesByItsTilt() {
        // The baseline runs from (100, 140) to (140, 140 - 40 tan 30°): up to the right by 30 degrees.
        float rise = (float) (40 * Math.tan(Math.toRadians(30)));
        SelectorCalculator calculator = SelectorCalculator.newInstance(
                new float[]{100, 140, 100, 100, 140, 100 - rise, 140, 140 - rise});
        assertTrue(calculator instanceof CalculatorEndBelow);
        calculator.calculate();
        assertEquals(-30, calculator.getDegrees(), 0.01);
        // The end handle's first edge runs along the baseline, away from the text.
        float[] end = calculator.getEnd();
        assertEquals(Math.toRadians(-30), Math.atan2(end[3] - end[1], end[2] - end[0]), 0.001);
    }

    @Test
    public void aBoxOfLessThanFourCornersHasNoHandles() {
        assertNull(SelectorCalculator.newInstance(new float[]{1, 2, 3, 4}));
        assertNull(SelectorCalculator.newInstance(null));
    }
}
