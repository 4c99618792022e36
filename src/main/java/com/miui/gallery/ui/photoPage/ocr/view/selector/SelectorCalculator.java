package com.miui.gallery.ui.photoPage.ocr.view.selector;

import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Works out the touch boxes of the OCR selection handles of one character: the start handle at the character's
 * start corner and the end handle at its end corner, turned with the text. The character's box holds its four
 * corners clockwise from the lower start corner (x1,y1: lower start, x2,y2: upper start, x3,y3: upper end,
 * x4,y4: lower end), so the baseline runs from (x1,y1) to (x4,y4). {@link #newInstance} picks the subclass for the
 * baseline's direction; each subclass sets the angle and lays the two boxes out from the corners.
 * Written from its callers (the eight calculators and CharQuadrangle).
 */
public abstract class SelectorCalculator {

    /** The size of a handle's touch box in pixels (18 x 24 dp): its width along the text, its height across. */
    public static final float SELECTOR_WIDTH = 18 * Resources.getSystem().getDisplayMetrics().density;
    public static final float SELECTOR_HEIGHT = 24 * Resources.getSystem().getDisplayMetrics().density;

    /** Below this many pixels a baseline's rise or run counts as none. */
    private static final float STRAIGHT_TOLERANCE = 0.5f;

    public float[] mLocation;

    public float charX1;
    public float charY1;
    public float charX2;
    public float charY2;
    public float charX3;
    public float charY3;
    public float charX4;
    public float charY4;

    /** The handle box's size: its width along the text and its height across it. */
    public float mWidth = SELECTOR_WIDTH;
    public float mHeight = SELECTOR_HEIGHT;

    /** The angle that the handles are turned by (clockwise, in degrees). */
    public double mDegrees;
    /** The baseline's tilt against the nearest axis it leans from (0..90 degrees) and in radians. */
    public double mVerticalDegrees;
    public double mVerticalRadians;

    public float[] mStart;
    public float[] mEnd;

    public SelectorCalculator(float[] location) {
        updateLocation(location);
    }

    /**
     * The calculator for the direction of the box's baseline, or null for a box that is not four corners.
     */
    public static SelectorCalculator newInstance(float[] location) {
        if (!isValid(location)) {
            return null;
        }
        float dx = location[6] - location[0];
        float dy = location[7] - location[1];
        boolean flat = Math.abs(dy) < STRAIGHT_TOLERANCE;
        boolean upright = Math.abs(dx) < STRAIGHT_TOLERANCE;
        if (flat && upright) {
            return null;
        }
        if (flat) {
            return dx > 0 ? new CalculatorNormal(location) : new CalculatorVerticalReverse(location);
        }
        if (upright) {
            return dy > 0 ? new CalculatorHorizontalStart(location) : new CalculatorHorizontalEnd(location);
        }
        if (dx > 0) {
            return dy > 0 ? new CalculatorStartBelow(location) : new CalculatorEndBelow(location);
        }
        return dy > 0 ? new CalculatorStartAbove(location) : new CalculatorEndAbove(location);
    }

    private static boolean isValid(float[] location) {
        return location != null && location.length >= 8;
    }

    /** Takes the corners of a (moved) box; {@link #calculate()} then lays the handles out again. */
    public void updateLocation(float[] location) {
        if (!isValid(location)) {
            return;
        }
        mLocation = location;
        charX1 = location[0];
        charY1 = location[1];
        charX2 = location[2];
        charY2 = location[3];
        charX3 = location[4];
        charY3 = location[5];
        charX4 = location[6];
        charY4 = location[7];
    }

    /** The baseline's tilt: the angle between it and the horizontal, 0..90 degrees. */
    public void calculateDegrees() {
        double dx = Math.abs(charX4 - charX1);
        double dy = Math.abs(charY4 - charY1);
        mVerticalRadians = Math.atan2(dy, dx);
        mVerticalDegrees = Math.toDegrees(mVerticalRadians);
    }

    public final void calculate() {
        calculateReal();
        mVerticalRadians = Math.toRadians(mVerticalDegrees);
        calculateSelectorStart();
        calculateSelectorEnd();
    }

    public abstract void calculateReal();

    public abstract void calculateSelectorStart();

    public abstract void calculateSelectorEnd();

    public double getDegrees() {
        return mDegrees;
    }

    public float[] getStart() {
        return mStart;
    }

    public float[] getEnd() {
        return mEnd;
    }

    /**
     * How far a handle box with these bounds must move to lie inside the screen: (0, 0) when it already does.
     */
    public PointF handleCornerCaseOffset(float minX, float minY, float maxX, float maxY) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        PointF offset = new PointF();
        if (minX < 0) {
            offset.x = -minX;
        } else if (maxX > metrics.widthPixels) {
            offset.x = metrics.widthPixels - maxX;
        }
        if (minY < 0) {
            offset.y = -minY;
        } else if (maxY > metrics.heightPixels) {
            offset.y = metrics.heightPixels - maxY;
        }
        return offset;
    }
}
