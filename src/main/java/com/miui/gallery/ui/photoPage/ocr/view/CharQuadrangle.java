/*
 * Models one recognized character as a selectable quadrangle and derives the start and end
 * selector handles drawn around it. The constructor takes the character's box from the OCR data
 * and calls calculateSelectorHotSpot, which uses SelectorCalculator to fill the rotation angle and
 * the two handle boxes in mPointInfo. select and updateGuidePointInfo rerun that calculation after
 * the base class moves the points. calculateSelectorOutOfScreenIfNeed then shifts each handle by
 * the corner offset the calculator returns. Touch tests accept a path inside the character box or
 * inside the matching handle box. Equality uses only the paragraph, line and char indices.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.Path;
import android.graphics.PointF;

import com.miui.gallery.ui.photoPage.ocr.view.selector.SelectorCalculator;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.ocr.sdk_ocr.OCRData;

import java.util.Arrays;
import java.util.Objects;

/**
 * @description : 单一的字体长方形
 */
public class CharQuadrangle extends Quadrangle {

    private static final String TAG = "CharQuadrangle";

    /**
     * Source character from the OCR data; select and the logging in
     * calculateSelectorOutOfScreenIfNeed read its char_text.
     */
    public OCRData.OCRChar ocrChar;

    /**
     * 选择起始坐标框的旋转角度
     */
    public double mDegrees;

    /**
     * Created lazily in calculateSelectorHotSpot and reused afterwards; it stays null while the
     * box is rejected by SelectorCalculator.newInstance.
     */
    public SelectorCalculator mSelectorCalculator;
    /**
     * char 所处于 line 的索引
     */
    public int mLineIndex;

    public CharQuadrangle(int paragraphIndex, int lineIndex, int index, OCRData.OCRChar ocrChar) {
        mParagraphIndex = paragraphIndex;
        mLineIndex = lineIndex;
        mIndex = index;
        this.ocrChar = ocrChar;
        // With a null ocrChar no box is set, and the hotspot calculation below works from whatever
        // realBox already holds.
        if (ocrChar != null) {
            location = ocrChar.location.box;
            mPointInfo.realBox = location;
        }
        calculateSelectorHotSpot();
    }

    public float[] getSelectorStart() {
        return mPointInfo.selectorStartBox;
    }

    public float[] getSelectorEnd() {
        return mPointInfo.selectorEndBox;
    }

    public double getDegrees() {
        return mDegrees;
    }

    @Override
    public void select(float[] selectorOffset) {
        super.select(selectorOffset);
        // If the base select leaves isChecked set, the text and the handle geometry are not
        // refreshed.
        if (isChecked) {
            return;
        }

        mCheckedText = ocrChar.char_text;
        updateGuidePointInfo(selectorOffset);
        updateSelectedPointInfo(selectorOffset);
    }

    @Override
    public void deselect() {
        super.deselect();
    }

    /**
     * 更新用于绘制选择按钮的坐标
     *
     * @param offset 按钮的大小与位置
     */
    @Override
    public void updateGuidePointInfo(float[] offset) {
        super.updateGuidePointInfo(offset);
        calculateSelectorHotSpot();
    }

    /**
     * 判断touch是否点击 Selector Start
     *
     * @param touchPath 从Selector Start 或者 Selector End 发出的 touch path
     * @return 在字符框或 start selector 范围内返回 true, 其他返回 false
     */
    public boolean isTouchInStartHotspot(Path touchPath) {
        if (touchPath == null) {
            return false;
        }
        // The character box is tested first, so a touch on the character counts even when it
        // misses the start handle.
        return mCheckPointInside.isInsideByPath(touchPath, mPointInfo.realBox) || mCheckPointInside.isInsideByPath(touchPath, mPointInfo.selectorStartBox);
    }

    /**
     * 判断touch是否点击 Selector End
     *
     * @param touchPath 从Selector Start 或者 Selector End 发出的 touch path
     * @return 在字符框或 End selector 范围内返回 true, 其他返回 false
     */
    public boolean isTouchInEndHotspot(Path touchPath) {
        if (touchPath == null) {
            return false;
        }
        return mCheckPointInside.isInsideByPath(touchPath, mPointInfo.realBox) || mCheckPointInside.isInsideByPath(touchPath, mPointInfo.selectorEndBox);
    }

    /**
     * 计算点击范围 Selector 的坐标框
     */
    public final void calculateSelectorHotSpot() {
        // The first call builds the calculator from the current realBox, and later calls only feed
        // it the new box, so updated points replace old ones without a new instance.
        if (mSelectorCalculator == null) {
            mSelectorCalculator = SelectorCalculator.newInstance(mPointInfo.realBox);
        } else {
            mSelectorCalculator.updateLocation(mPointInfo.realBox);
        }
        // newInstance can yield null for an unusable box; the angle and handle boxes then keep
        // their previous values.
        if (mSelectorCalculator == null) {
            DefaultLogger.i(TAG, "char box invalid, box = " + Arrays.toString(mPointInfo.realBox));
            return;
        }

        mSelectorCalculator.calculate();
        mDegrees = mSelectorCalculator.getDegrees();
        mPointInfo.selectorStartBox = mSelectorCalculator.getStart();
        mPointInfo.selectorEndBox = mSelectorCalculator.getEnd();
    }

    /**
     * 避免 start selector 和 end selector 超出屏幕
     */
    public void calculateSelectorOutOfScreenIfNeed() {
        float minX = 0;
        float minY = 0;
        float maxX = 0;
        float maxY = 0;
        // Each handle box holds four corners as x,y pairs, with x at even indices and y at odd
        // ones, so its bounds are the min and max over indices 0,2,4,6 and 1,3,5,7.
        if (checkBoxValid(mPointInfo.selectorStartBox)) {
            minX = Math.min(Math.min(mPointInfo.selectorStartBox[0], mPointInfo.selectorStartBox[2]), Math.min(mPointInfo.selectorStartBox[4], mPointInfo.selectorStartBox[6]));
            minY = Math.min(Math.min(mPointInfo.selectorStartBox[1], mPointInfo.selectorStartBox[3]), Math.min(mPointInfo.selectorStartBox[5], mPointInfo.selectorStartBox[7]));
            maxX = Math.max(Math.max(mPointInfo.selectorStartBox[0], mPointInfo.selectorStartBox[2]), Math.max(mPointInfo.selectorStartBox[4], mPointInfo.selectorStartBox[6]));
            maxY = Math.max(Math.max(mPointInfo.selectorStartBox[1], mPointInfo.selectorStartBox[3]), Math.max(mPointInfo.selectorStartBox[5], mPointInfo.selectorStartBox[7]));
        }
        PointF offsetPoint = mSelectorCalculator == null ? new PointF() : mSelectorCalculator.handleCornerCaseOffset(minX, minY, maxX, maxY);
        // Shifts below 0.1 on both axes are ignored. For example, an offset of (0.05, 0.08) leaves
        // the box unchanged, while (0, 12) moves it down by 12.
        if (Math.abs(offsetPoint.x) > 0.1f || Math.abs(offsetPoint.y) > 0.1f) {
            mPointInfo.selectorStartBox = handlePointOffset(mPointInfo.selectorStartBox, offsetPoint);
            DefaultLogger.d(TAG, "calculateSelectorOutOfScreenIfNeed start char = " + ocrChar.char_text + ", start minX = " + minX + ", minY = " + minY + ", " + "maxX = " + maxX + ", maxY = " + maxY + ", offsetPoint = " + offsetPoint + ", newSelectorPoint = " + Arrays.toString(mPointInfo.selectorStartBox));
        }

        if (checkBoxValid(mPointInfo.selectorEndBox)) {
            minX = Math.min(Math.min(mPointInfo.selectorEndBox[0], mPointInfo.selectorEndBox[2]), Math.min(mPointInfo.selectorEndBox[4], mPointInfo.selectorEndBox[6]));
            minY = Math.min(Math.min(mPointInfo.selectorEndBox[1], mPointInfo.selectorEndBox[3]), Math.min(mPointInfo.selectorEndBox[5], mPointInfo.selectorEndBox[7]));
            maxX = Math.max(Math.max(mPointInfo.selectorEndBox[0], mPointInfo.selectorEndBox[2]), Math.max(mPointInfo.selectorEndBox[4], mPointInfo.selectorEndBox[6]));
            maxY = Math.max(Math.max(mPointInfo.selectorEndBox[1], mPointInfo.selectorEndBox[3]), Math.max(mPointInfo.selectorEndBox[5], mPointInfo.selectorEndBox[7]));
        }

        offsetPoint = mSelectorCalculator == null ? new PointF() : mSelectorCalculator.handleCornerCaseOffset(minX, minY, maxX, maxY);
        if (Math.abs(offsetPoint.x) > 0.1f || Math.abs(offsetPoint.y) > 0.1f) {
            mPointInfo.selectorEndBox = handlePointOffset(mPointInfo.selectorEndBox, offsetPoint);
            DefaultLogger.d(TAG, "calculateSelectorOutOfScreenIfNeed end char = " + ocrChar.char_text + ",end " + "minX = " + minX + ", minY = " + minY + ", maxX = " + maxX + ", maxY = " + maxY + ", offsetEnd = " + offsetPoint + ", newSelectorPoint = " + Arrays.toString(mPointInfo.selectorEndBox));
        }
    }

    /**
     * Returns a new 8-float box moved by the offset and leaves the input array untouched. For
     * example, [10,20,30,20,30,40,10,40] with offset (5,-3) becomes [15,17,35,17,35,37,15,37].
     * Returns null when checkBoxValid rejects the input.
     */
    public final float[] handlePointOffset(float[] selectorBoxInfo, PointF offsetPoint) {
        if (!checkBoxValid(selectorBoxInfo))
            return null;
        float[] newSelectorPoint = new float[8];
        for (int i = 0; i < 8; i++) {
            if (i % 2 == 0) {
                newSelectorPoint[i] = selectorBoxInfo[i] + offsetPoint.x;
            } else {
                newSelectorPoint[i] = selectorBoxInfo[i] + offsetPoint.y;
            }
        }
        return newSelectorPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CharQuadrangle that = (CharQuadrangle) o;
        // 只比较段落、行和字符的索引
        return mParagraphIndex == that.mParagraphIndex && mLineIndex == that.mLineIndex && mIndex == that.mIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mParagraphIndex, mLineIndex, mIndex);
    }

}
