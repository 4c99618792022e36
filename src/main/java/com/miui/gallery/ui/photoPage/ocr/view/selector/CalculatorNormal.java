/*
 * Computes fixed, unrotated selector boxes for upright text, with mWidth along x and mHeight along
 * y. The start box lies left of character point 1 and the end box right of point 4, and both
 * extend downward.
 */
package com.miui.gallery.ui.photoPage.ocr.view.selector;

public class CalculatorNormal extends SelectorCalculator {

    public CalculatorNormal(float[] location) {
        super(location);
    }

    @Override
    public void calculateReal() {
        // Zero angles, so no call to calculateDegrees is needed.
        mDegrees = 0d;
        mVerticalDegrees = 0d;
    }

    @Override
    public void calculateSelectorStart() {
        float p1X = charX1;
        float p1Y = charY1;
        float p2X = charX1;
        float p2Y = charY1 + mHeight;
        // With point 1 at (100, 200), mWidth 20 and mHeight 30, the corners are (100, 200), (100,
        // 230), (80, 230), (80, 200).
        float p3X = charX1 - mWidth;
        float p3Y = charY1 + mHeight;
        float p4X = charX1 - mWidth;
        float p4Y = charY1;
        mStart = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }

    @Override
    public void calculateSelectorEnd() {
        float p1X = charX4;
        float p1Y = charY4;
        float p2X = charX4 + mWidth;
        float p2Y = charY4;
        float p3X = charX4 + mWidth;
        float p3Y = charY4 + mHeight;
        float p4X = charX4;
        float p4Y = charY4 + mHeight;
        mEnd = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }
}
