/*
 * Computes fixed, unrotated selector boxes for upside-down text, with mWidth along x and mHeight
 * along y. The start box lies right of character point 1 and the end box left of point 4, and both
 * extend upward.
 */
package com.miui.gallery.ui.photoPage.ocr.view.selector;

public class CalculatorVerticalReverse extends SelectorCalculator {

    public CalculatorVerticalReverse(float[] location) {
        super(location);
    }

    @Override
    public void calculateReal() {
        // Constant angles, so no call to calculateDegrees is needed.
        mDegrees = 180d;
        mVerticalDegrees = 0d;
    }

    @Override
    public void calculateSelectorStart() {
        //起始字的坐标框
        float p1X = charX1;
        float p1Y = charY1;
        // With point 1 at (100, 200), mWidth 20 and mHeight 30, the corners are (100, 200), (100,
        // 170), (120, 170), (120, 200).
        float p2X = charX1;
        float p2Y = charY1 - mHeight;
        float p3X = charX1 + mWidth;
        float p3Y = charY1 - mHeight;
        float p4X = charX1 + mWidth;
        float p4Y = charY1;
        mStart = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }

    @Override
    public void calculateSelectorEnd() {
        //结尾字的坐标框
        float p1X = charX4;
        float p1Y = charY4;
        // This mirrors CalculatorNormal's end box through point 4: it extends left instead of
        // right and up instead of down.
        float p2X = charX4 - mWidth;
        float p2Y = charY4;
        float p3X = charX4 - mWidth;
        float p3Y = charY4 - mHeight;
        float p4X = charX4;
        float p4Y = charY4 - mHeight;
        mEnd = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }
}
