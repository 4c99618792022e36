/*
 * Interpolates between two Matrix values for property animations by blending each of the nine
 * entries linearly with the animation fraction.
 */
package com.miui.gallery.app;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    public float[] mTempEndValues = new float[9];
    public Matrix mTempMatrix = new Matrix();
    public float[] mTempStartValues = new float[9];

    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        // The end array is overwritten with the blended values, so both arrays serve as scratch
        // space that every call reuses.
        startValue.getValues(this.mTempStartValues);
        endValue.getValues(this.mTempEndValues);
        for (int i = 0; i < 9; i++) {
            float[] values = this.mTempEndValues;
            // Blends each value in place: start 1, end 3 and fraction 0.5 give 2.
            values[i] = ((values[i] - this.mTempStartValues[i]) * fraction) + this.mTempStartValues[i];
        }
        this.mTempMatrix.setValues(this.mTempEndValues);
        // The same matrix instance is returned on every call, so a caller that keeps it must copy
        // it first.
        return this.mTempMatrix;
    }
}
