package com.miui.gallery.ui.photoPage.imagesegment.gl.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import miuix.mgl.frame.bezier.Vector2;

/**
 * The subject outline is smoothed through cubic Bézier pieces: the points stay on a straight outline, the first
 * and last points are kept, and the pieces join without a repeated point.
 */
public class PathConvertUtilsTest {

    @Test
    public void aStraightOutlineStaysStraightAndKeepsItsEnds() {
        List<Vector2> line = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            line.add(new Vector2(i, 2 * i));
        }
        List<Vector2> smooth = PathConvertUtils.subdivide(line, 5, 0);
        assertEquals(0f, smooth.get(0).x, 0f);
        assertEquals(9f, smooth.get(smooth.size() - 1).x, 0f);
        for (int i = 0; i < smooth.size(); i++) {
            Vector2 p = smooth.get(i);
            assertEquals(2 * p.x, p.y, 1e-4f);
            if (i > 0) {
                // left to right, each point new
                assertEquals(true, p.x > smooth.get(i - 1).x);
            }
        }
    }
}
