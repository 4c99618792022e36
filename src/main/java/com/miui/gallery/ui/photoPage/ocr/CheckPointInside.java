/*
 * Tests whether a point or a path falls within a four-corner box. Corners arrive as a flat array
 * x0,y0,x1,y1,x2,y2,x3,y3. isInside stores the point in x and y and compares the signs of edge
 * cross products. isInsideByPath builds the box as a Path and checks whether it overlaps the given
 * path.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.graphics.Path;
import android.graphics.PointF;

import com.miui.gallery.util.logger.DefaultLogger;

public class CheckPointInside {
    /**
     * -1 marks "no point". isInside returns false whenever either stored coordinate is -1, so a
     * real point at x = -1 or y = -1 is also rejected.
     */
    public float x = -1.0f;
    public float y = -1.0f;

    // Cross product of the edge (f, f2)->(f3, f4) with the vector from (f, f2) to the check point.
    public final float getCross(float f, float f2, float f3, float f4) {
        return ((f3 - f) * (this.y - f2)) - ((f4 - f2) * (this.x - f));
    }

    public void updateCheckPoint(float f, float f2) {
        this.x = f;
        this.y = f2;
    }

    public boolean isInside(PointF pointF, float[] corners) {
        updateCheckPoint(pointF.x, pointF.y);
        if (this.x == -1.0f || this.y == -1.0f || corners == null || corners.length != 8) {
            return false;
        }
        // Opposite edges are paired. When the point lies on the same side of both edges in a pair,
        // their cross products share a sign and the product is >= 0. For the square
        // (0,0),(1,0),(1,1),(0,1) and the point (0.5,0.5), both bottom and top edges give 0.5, so
        // the product is 0.25 and the test passes. A point exactly on an edge gives 0 and counts
        // as inside.
        boolean firstPairSameSide = getCross(corners[0], corners[1], corners[2], corners[3]) * getCross(corners[4], corners[5], corners[6], corners[7]) >= 0.0f;
        boolean secondPairSameSide = getCross(corners[2], corners[3], corners[4], corners[5]) * getCross(corners[6], corners[7], corners[0], corners[1]) >= 0.0f;
        if (!firstPairSameSide || !secondPairSameSide) {
            return false;
        }
        return true;
    }

    public boolean isInsideByPath(Path path, float[] corners) {
        if (path == null) {
            return false;
        }
        if (corners == null || corners.length != 8) {
            return false;
        }
        try {
            Path boxPath = new Path();
            boxPath.moveTo(corners[0], corners[1]);
            boxPath.lineTo(corners[2], corners[3]);
            boxPath.lineTo(corners[4], corners[5]);
            boxPath.lineTo(corners[6], corners[7]);
            boxPath.close();
            // After the intersection, boxPath holds only the overlap. Any overlap makes the result
            // true, so the path need only touch the box, not lie wholly inside it.
            boxPath.op(path, Path.Op.INTERSECT);
            return !boxPath.isEmpty();
        } catch (Exception e) {
            DefaultLogger.i("CheckPointInside", "isInsideByPath check error = " + e.getMessage());
            return false;
        }
    }
}
