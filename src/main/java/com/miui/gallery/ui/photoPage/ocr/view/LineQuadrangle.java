package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.PointF;
import android.graphics.RectF;

import com.xiaomi.ocr.sdk_ocr.OCRData;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the text found in a photo: its box, its characters in reading order and the id that the OCR result
 * gives it. Written from its callers (GuideViewAttacher builds it, TouchSelectStrategy searches it).
 */
public class LineQuadrangle extends Quadrangle {
    public final OCRData.OCRLine ocrLine;
    public List<CharQuadrangle> mCharQuadrangleList = new ArrayList<>();
    private final int mLineId;
    /** The typed pieces of the line (links, numbers, addresses), which a touch selects alone. */
    public final List<OCRTextEntity> mTextEntityList = new ArrayList<>();

    public LineQuadrangle(int paragraphIndex, int index, int lineId, OCRData.OCRLine ocrLine) {
        mParagraphIndex = paragraphIndex;
        mIndex = index;
        mLineId = lineId;
        this.ocrLine = ocrLine;
        if (ocrLine != null && ocrLine.location != null) {
            location = ocrLine.location.box;
            mPointInfo.realBox = location;
        }
    }

    public int getLineId() {
        return mLineId;
    }

    /** The line's first character; null for a line without characters. */
    public CharQuadrangle getFirst() {
        return mCharQuadrangleList == null || mCharQuadrangleList.isEmpty() ? null : mCharQuadrangleList.get(0);
    }

    /** The line's last character; null for a line without characters. */
    public CharQuadrangle getLast() {
        return mCharQuadrangleList == null || mCharQuadrangleList.isEmpty() ? null
                : mCharQuadrangleList.get(mCharQuadrangleList.size() - 1);
    }

    public void addTextEntity(OCRTextEntity entity) {
        mTextEntityList.add(entity);
    }

    /** The typed piece of the line under the screen point: one of its characters' boxes holds the point. */
    public OCRTextEntity getTouchTextEntity(PointF point) {
        for (OCRTextEntity entity : mTextEntityList) {
            for (int i = Math.max(0, entity.getStartIndex()); i <= entity.getEndIndex() && i < mCharQuadrangleList.size(); i++) {
                if (mCharQuadrangleList.get(i).isInTouch(point)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /** Selects the whole line. */
    @Override
    public void select(float[] matrixInfo) {
        updateCheckedInfo(matrixInfo, 0, mCharQuadrangleList.size() - 1);
    }

    @Override
    public void deselect() {
        super.deselect();
        for (CharQuadrangle charQuadrangle : mCharQuadrangleList) {
            charQuadrangle.deselect();
        }
    }

    /**
     * Checks the line's characters from start to end (both included; an index outside the line is taken to its end)
     * and no others: the line's checked text is theirs and its checked outline runs from the first one's start
     * edge to the last one's end edge. A range with no character leaves the line unchecked.
     */
    public void updateCheckedInfo(float[] matrixInfo, int start, int end) {
        int from = Math.max(0, start);
        int to = Math.min(mCharQuadrangleList.size() - 1, end);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mCharQuadrangleList.size(); i++) {
            CharQuadrangle charQuadrangle = mCharQuadrangleList.get(i);
            if (i >= from && i <= to) {
                charQuadrangle.select(matrixInfo);
                if (charQuadrangle.mCheckedText != null) {
                    text.append(charQuadrangle.mCheckedText);
                }
            } else {
                charQuadrangle.deselect();
            }
        }
        if (from > to) {
            super.deselect();
            return;
        }
        mCheckedText = text.toString();
        updateCheckedBox();
    }

    /** Puts the line and its characters on the screen through the display matrix. */
    public void updateLineAndContentGuidePointInfo(float[] matrixInfo) {
        updateGuidePointInfo(matrixInfo);
        for (CharQuadrangle charQuadrangle : mCharQuadrangleList) {
            charQuadrangle.updateGuidePointInfo(matrixInfo);
        }
    }

    /** The checked characters' and the line's checked outlines follow their boxes on the screen. */
    public void updateLineAndContentSelectedPointInfo(float[] matrixInfo) {
        if (!isChecked) {
            return;
        }
        for (CharQuadrangle charQuadrangle : mCharQuadrangleList) {
            if (charQuadrangle.isChecked) {
                charQuadrangle.updateSelectedPointInfo(matrixInfo);
            }
        }
        updateCheckedBox();
    }

    public CharQuadrangle getCheckedCharFirst() {
        for (CharQuadrangle charQuadrangle : mCharQuadrangleList) {
            if (charQuadrangle.isChecked) {
                return charQuadrangle;
            }
        }
        return null;
    }

    public CharQuadrangle getCheckedCharLast() {
        for (int i = mCharQuadrangleList.size() - 1; i >= 0; i--) {
            if (mCharQuadrangleList.get(i).isChecked) {
                return mCharQuadrangleList.get(i);
            }
        }
        return null;
    }

    /** Whether the screen point lies in the line's checked outline. */
    public boolean isTouchInCheckRect(PointF point) {
        return isChecked && point != null && mCheckPointInside.isInside(point, mPointInfo.checkedBox);
    }

    /**
     * The checked outline: the first checked character's start corners (lower, upper) and the last one's end corners
     * (upper, lower), clockwise as the boxes run; its bounds are the line's current rect.
     */
    private void updateCheckedBox() {
        CharQuadrangle first = getCheckedCharFirst();
        CharQuadrangle last = getCheckedCharLast();
        if (first == null || !checkBoxValid(first.mPointInfo.checkedBox) || !checkBoxValid(last.mPointInfo.checkedBox)) {
            super.deselect();
            return;
        }
        float[] firstBox = first.mPointInfo.checkedBox;
        float[] lastBox = last.mPointInfo.checkedBox;
        float[] box = new float[]{firstBox[0], firstBox[1], firstBox[2], firstBox[3],
                lastBox[4], lastBox[5], lastBox[6], lastBox[7]};
        mPointInfo.checkedBox = box;
        RectF bounds = new RectF(box[0], box[1], box[0], box[1]);
        for (int i = 2; i < 8; i += 2) {
            bounds.union(box[i], box[i + 1]);
        }
        mPointInfo.mCurrentRect = bounds;
        isChecked = true;
    }
}
