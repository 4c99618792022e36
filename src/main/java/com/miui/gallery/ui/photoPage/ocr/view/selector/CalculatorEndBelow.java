/*
 * Computes selector boxes for tilted text, with angle θ = mVerticalRadians, which these methods
 * read but do not set. Each box is a w-by-h rectangle anchored at character point 1 or point 4,
 * with sides along (cosθ, −sinθ) and (sinθ, cosθ).
 */
package com.miui.gallery.ui.photoPage.ocr.view.selector;

import android.graphics.PointF;

public class CalculatorEndBelow extends SelectorCalculator {

    public CalculatorEndBelow(float[] location) {
        super(location);
    }

    @Override
    public void calculateReal() {
        // The rotation is the negated vertical angle, so 10 gives −10; calculateDegrees runs
        // before the angle is read.
        calculateDegrees();
        mDegrees = -mVerticalDegrees;
    }

    @Override
    public void calculateSelectorStart() {
        //起始字
        PointF p2 = new PointF(charX1 + (float) (mHeight * Math.sin(mVerticalRadians)), charY1 + (float) (mHeight * Math.cos(mVerticalRadians)));
        // At θ = 0 the corners are (x1, y1+h), (x1−w, y1+h), (x1−w, y1), the same as
        // CalculatorNormal. At θ = π/2 they become (x1+h, y1), (x1+h, y1+w), (x1, y1+w).
        PointF p3 = new PointF(p2.x - (float) (mWidth * Math.cos(mVerticalRadians)), p2.y + (float) (mWidth * Math.sin(mVerticalRadians)));
        PointF p4 = new PointF(p3.x - (float) (mHeight * Math.sin(mVerticalRadians)), p3.y - (float) (mHeight * Math.cos(mVerticalRadians)));
        mStart = new float[]{charX1, charY1, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y};
    }

    @Override
    public void calculateSelectorEnd() {
        //结尾字
        PointF p2 = new PointF(charX4 + (float) (mWidth * Math.cos(mVerticalRadians)), charY4 - (float) (mWidth * Math.sin(mVerticalRadians)));
        // At θ = 0 the corners are (x4+w, y4), (x4+w, y4+h), (x4, y4+h), a box to the right of
        // point 4 extending down.
        PointF p3 = new PointF(p2.x + (float) (mHeight * Math.sin(mVerticalRadians)), p2.y + (float) (mHeight * Math.cos(mVerticalRadians)));
        PointF p4 = new PointF(p3.x - (float) (mWidth * Math.cos(mVerticalRadians)), p3.y + (float) (mWidth * Math.sin(mVerticalRadians)));
        mEnd = new float[]{charX4, charY4, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y};
    }
}
