/*
 * Computes fixed, unrotated selector boxes for a 270 degree layout, with mHeight measured along x
 * and mWidth along y. The start box extends right and down from character point 1, and the end box
 * extends up and right from point 4.
 */
package com.miui.gallery.ui.photoPage.ocr.view.selector;

public class CalculatorHorizontalEnd extends SelectorCalculator {

    public CalculatorHorizontalEnd(float[] location) {
        super(location);
    }

    @Override
    public void calculateReal() {
        // Constant angles, so no call to calculateDegrees is needed.
        mDegrees = 270d;
        mVerticalDegrees = 90d;
    }

    @Override
    public void calculateSelectorStart() {
        float p1X = charX1;
        float p1Y = charY1;
        // With point 1 at (100, 200), mHeight 30 and mWidth 20, the corners are (100, 200), (130,
        // 200), (130, 220), (100, 220).
        float p2X = charX1 + mHeight;
        float p2Y = charY1;
        float p3X = charX1 + mHeight;
        float p3Y = charY1 + mWidth;
        float p4X = charX1;
        float p4Y = charY1 + mWidth;
        mStart = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }

    @Override
    public void calculateSelectorEnd() {
        //结尾字的坐标框
        float p1X = charX4;
        float p1Y = charY4;
        float p2X = charX4;
        float p2Y = charY4 - mWidth;
        float p3X = charX4 + mHeight;
        float p3Y = charY4 - mWidth;
        float p4X = charX4 + mHeight;
        float p4Y = charY4;
        mEnd = new float[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
    }

}
