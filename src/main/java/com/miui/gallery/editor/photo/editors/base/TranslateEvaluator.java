/*
 * Interpolates between two Matrix values for an animator. Each of the six affine entries (scale,
 * skew and translate) is blended linearly by the fraction, and the three perspective entries are
 * copied from the start matrix.
 */
package com.miui.gallery.editor.photo.editors.base;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class TranslateEvaluator implements TypeEvaluator<Matrix> {

    /**
     * The same instance is filled and returned by every evaluate call, so a caller that keeps a
     * frame's result must copy it before the next call.
     */
    private Matrix mMatrix = new Matrix();

    private float[] mStart = new float[9];
    private float[] mEnd = new float[9];
    private float[] mRaw = new float[9];

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(mStart);
        endValue.getValues(mEnd);
        // Linear blend, for example a start scale of 1, an end scale of 3 and fraction 0.25 give 1
        // + (3 - 1) * 0.25 = 1.5.
        mRaw[Matrix.MSCALE_X] = mStart[Matrix.MSCALE_X] + (mEnd[Matrix.MSCALE_X] - mStart[Matrix.MSCALE_X]) * fraction;
        mRaw[Matrix.MSKEW_X] = mStart[Matrix.MSKEW_X] + (mEnd[Matrix.MSKEW_X] - mStart[Matrix.MSKEW_X]) * fraction;
        mRaw[Matrix.MTRANS_X] = mStart[Matrix.MTRANS_X] + (mEnd[Matrix.MTRANS_X] - mStart[Matrix.MTRANS_X]) * fraction;
        mRaw[Matrix.MSKEW_Y] = mStart[Matrix.MSKEW_Y] + (mEnd[Matrix.MSKEW_Y] - mStart[Matrix.MSKEW_Y]) * fraction;
        mRaw[Matrix.MSCALE_Y] = mStart[Matrix.MSCALE_Y] + (mEnd[Matrix.MSCALE_Y] - mStart[Matrix.MSCALE_Y]) * fraction;
        mRaw[Matrix.MTRANS_Y] = mStart[Matrix.MTRANS_Y] + (mEnd[Matrix.MTRANS_Y] - mStart[Matrix.MTRANS_Y]) * fraction;
        // The perspective row is not interpolated; it keeps the start matrix's values for the
        // whole animation.
        mRaw[Matrix.MPERSP_0] = mStart[Matrix.MPERSP_0];
        mRaw[Matrix.MPERSP_1] = mStart[Matrix.MPERSP_1];
        mRaw[Matrix.MPERSP_2] = mStart[Matrix.MPERSP_2];
        mMatrix.setValues(mRaw);
        return mMatrix;
    }
}
