/*
 * Builds one OCR line by hand, with a box for each character along a single row, and asks
 * TouchSelectStrategy which character a touch picks. getOptimalCharData takes the list of lines, a
 * handle number and a touch point; the test uses 1 for the start handle and 2 for the end.
 * getTouchInCharData tests a single line against a point. The CharQuadrangle that is picked is
 * then selected and deselected, to check its checked state and its text.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.xiaomi.ocr.sdk_ocr.OCRData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text found in a photo under a touch: the start handle takes the first character that the touch is in, the
 * end handle the last; a touch beside the text finds none. A selected character is checked with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchSelectStrategyTest {
    /**
     * The identity matrix as nine row-ordered floats, passed to every updateGuidePointInfo and
     * select call.
     */
    private static final float[] IDENTITY = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    /**
     * Corners as x,y pairs: (left, 40), (left, 10), (right, 10), (right, 40). Every box therefore
     * spans y from 10 to 40 and x from left to right.
     */
    private static OCRData.Location box(float left, float right) {
        OCRData.Location location = new OCRData.Location();
        location.box = new float[]{left, 40, left, 10, right, 10, right, 40};
        return location;
    }

    /**
     * Character i spans x from 10+30i to 40+30i, and the line spans 10 to 10+30n. For "AB", A
     * covers 10 to 40, B covers 40 to 70 and the line covers 10 to 70.
     */
    private static LineQuadrangle line(String text) {
        OCRData.OCRLine ocrLine = new OCRData.OCRLine();
        ocrLine.location = box(10, 10 + 30 * text.length());
        LineQuadrangle line = new LineQuadrangle(0, 0, 1, ocrLine);
        line.updateGuidePointInfo(IDENTITY);
        List<CharQuadrangle> chars = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            OCRData.OCRChar ocrChar = new OCRData.OCRChar();
            ocrChar.char_text = text.substring(i, i + 1);
            ocrChar.location = box(10 + 30 * i, 40 + 30 * i);
            CharQuadrangle quadrangle = new CharQuadrangle(0, 0, i, ocrChar);
            quadrangle.updateGuidePointInfo(IDENTITY);
            chars.add(quadrangle);
        }
        // The character boxes reach the line only through this field assignment.
        line.mCharQuadrangleList = chars;
        return line;
    }

    @Test
    public void theHandlesFindTheCharacterUnderTheTouch() {
        LineQuadrangle line = line("AB");
        List<LineQuadrangle> lines = Arrays.asList(line);
        TouchSelectStrategy strategy = new TouchSelectStrategy();

        // The touch at (40, 25) lies on the edge that A and B share. Handle 1 resolves it to A,
        // and handle 2 below resolves the same point to B.
        Pair<LineQuadrangle, CharQuadrangle> start = strategy.getOptimalCharData(lines, 0, 0, 1, 40, 25);
        assertSame(line, start.first);
        assertEquals("A", start.second.ocrChar.char_text);
        Pair<LineQuadrangle, CharQuadrangle> end = strategy.getOptimalCharData(lines, 0, 0, 2, 40, 25);
        assertEquals("B", end.second.ocrChar.char_text);
        // The point (200, 300) lies right of x 70 and below y 40, outside every box, so no
        // character is found.
        assertNull(strategy.getTouchInCharData(line, 1, new android.graphics.PointF(200, 300)));

        CharQuadrangle a = start.second;
        assertFalse(a.isChecked);
        // Selecting marks the character as checked and fills mCheckedText with its text;
        // deselecting clears the mark.
        a.select(IDENTITY);
        assertTrue(a.isChecked);
        assertEquals("A", a.mCheckedText);
        a.deselect();
        assertFalse(a.isChecked);
    }
}
