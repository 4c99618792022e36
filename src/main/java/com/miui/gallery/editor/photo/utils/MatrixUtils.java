/*
 * Maps a point through a Matrix using one shared two-element buffer, which the synchronized
 * methods guard against concurrent use.
 */
package com.miui.gallery.editor.photo.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

public class MatrixUtils {
    private static float[] sPoint;

    public static synchronized void mapPoint(Matrix matrix, PointF point) {
        mapPoint(matrix, point, point);
    }

    /**
     * Reads p and writes the mapped result into point. They may be the same object because the
     * coordinates are copied into the buffer first.
     */
    public static synchronized void mapPoint(Matrix matrix, PointF point, PointF p) {
        if (sPoint == null) {
            sPoint = new float[2];
        }

        sPoint[0] = p.x;
        sPoint[1] = p.y;
        matrix.mapPoints(sPoint);
        point.set(sPoint[0], sPoint[1]);
    }
}
