package com.miui.gallery.ui.photoPage.ocr.view;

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
}
