/*
 * Reads scale, rotation and translation out of an android.graphics.Matrix by copying its nine
 * values into one shared static array and picking entries by their Matrix index constants.
 */
package com.miui.gallery.util;

import android.graphics.Matrix;

public class MatrixUtil {
    /**
     * Scratch buffer that each getValue call overwrites with all nine entries before one of them
     * is read back.
     */
    public static final float[] mMatrixValues = new float[9];

    public static float getValue(Matrix matrix, int i) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[i];
    }

    public static float getScale(Matrix matrix) {
        if (matrix == null) {
            // A null matrix yields 0 rather than throwing.
            return 0;
        }
        float scalex = getValue(matrix, Matrix.MSCALE_X);
        float skewy = getValue(matrix, Matrix.MSKEW_Y);
        // The length of the first column, so rotation does not change it: MSCALE_X 0 and MSKEW_Y 2
        // give sqrt(0 + 4) = 2.
        return (float) Math.sqrt((float) Math.pow(scalex, 2) + (float) Math.pow(skewy, 2));
    }

    public static float getRotate(Matrix matrix) {
        if (matrix == null) {
            return 0f;
        }
        float scalex = getValue(matrix, Matrix.MSCALE_X);
        float skewx = getValue(matrix, Matrix.MSKEW_X);
        // For example, MSCALE_X 1 and MSKEW_X 1 give atan2(1, 1) = 45 degrees.
        return (float) Math.toDegrees(Math.atan2(skewx, scalex));
    }

    public static float[] getTranslate(Matrix matrix) {
        // The array stays {0, 0} when the matrix is null.
        float[] result = new float[2];
        if (matrix != null) {
            result[0] = getValue(matrix, Matrix.MTRANS_X);
            result[1] = getValue(matrix, Matrix.MTRANS_Y);
        }
        return result;
    }
}
