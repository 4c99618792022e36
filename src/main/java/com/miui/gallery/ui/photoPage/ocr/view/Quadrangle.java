package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.miui.gallery.ui.photoPage.ocr.CheckPointInside;
import com.miui.gallery.ui.photoPage.ocr.OCRUtils;

/**
 * A four-cornered box of the text found in a photo (a line or a character): its corners in the image
 * ({@link #location}) and, once the photo's display matrix is known, on the screen ({@link PointInfo#realBox}),
 * the selection outline drawn around it ({@link PointInfo#guideBox}) and, while it is selected, the checked
 * outline and its bounds. Written from its callers (CharQuadrangle, TouchSelectStrategy).
 */
public abstract class Quadrangle {

    /** Where a box stands: on the screen, its selection outline, its checked outline and its handles. */
    public static class PointInfo {
        public float[] realBox;
        public float[] guideBox;
        public float[] checkedBox;
        public float[] selectorStartBox;
        public float[] selectorEndBox;
        public RectF mCurrentRect;
    }

    public int mParagraphIndex;
    public int mIndex;
    /** The corners in the image, clockwise from the lower start corner (8 floats). */
    public float[] location;
    public final PointInfo mPointInfo = new PointInfo();
    public boolean isChecked;
    public String mCheckedText;
    public final CheckPointInside mCheckPointInside = new CheckPointInside();

    /**
     * Selects the box under the display matrix (its nine values). The subclass sets its text and outlines after
     * this; {@link #updateSelectedPointInfo} marks it checked.
     */
    public void select(float[] matrixInfo) {
    }

    public void deselect() {
        isChecked = false;
        mCheckedText = null;
        mPointInfo.checkedBox = null;
        mPointInfo.mCurrentRect = null;
    }

    /** Puts the image corners on the screen through the display matrix and lays the selection outline around. */
    public void updateGuidePointInfo(float[] matrixInfo) {
        if (!checkBoxValid(location) || matrixInfo == null || matrixInfo.length < 6) {
            return;
        }
        float[] screen = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = location[i];
            float y = location[i + 1];
            screen[i] = x * matrixInfo[0] + y * matrixInfo[1] + matrixInfo[2];
            screen[i + 1] = x * matrixInfo[3] + y * matrixInfo[4] + matrixInfo[5];
        }
        mPointInfo.realBox = screen;
        mPointInfo.guideBox = OCRUtils.getGuidePoints(screen);
    }

    /** The selection outline becomes the checked one (with its bounds); the box is checked from now on. */
    public void updateSelectedPointInfo(float[] matrixInfo) {
        float[] box = checkBoxValid(mPointInfo.guideBox) ? mPointInfo.guideBox : mPointInfo.realBox;
        if (!checkBoxValid(box)) {
            return;
        }
        mPointInfo.checkedBox = box.clone();
        RectF bounds = new RectF(box[0], box[1], box[0], box[1]);
        for (int i = 2; i < 8; i += 2) {
            bounds.union(box[i], box[i + 1]);
        }
        mPointInfo.mCurrentRect = bounds;
        isChecked = true;
    }

    /** A box is four corners: eight floats. */
    public final boolean checkBoxValid(float[] box) {
        return box != null && box.length == 8;
    }

    /** Whether the screen point lies in the box on the screen (its edges count). */
    public boolean isInTouch(PointF point) {
        return point != null && mCheckPointInside.isInside(point, mPointInfo.realBox);
    }

    /** Whether the touch area overlaps the box on the screen. */
    public boolean inTouchByPath(Path touchPath) {
        return mCheckPointInside.isInsideByPath(touchPath, mPointInfo.realBox);
    }
}
