/*
 * Holds one photo's OCR result as a list of line quadrangles and drives tap and drag text
 * selection over them. initData builds the lines and their characters, and setDisplayMatrix plus
 * updateQuadrangle map them to the view and set mIsDataReady; the touch lookups return nothing
 * until that flag is set. A drag runs isActionDownInTouchHotSpot, which records the start or end
 * trigger, then onActionMove, which finds the nearest character and moves that selection end
 * through moveSelectChar, then onActionMoveEnd, which rebuilds the hot spots from the checked
 * lines. mTouchSelectData, mCheckLineFirst and mCheckLineLast hold the shared selection state, and
 * getExtractedText reads the result back as text.
 */
package com.miui.gallery.ui.photoPage.ocr.view;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.miui.gallery.ui.photoPage.ocr.LocalOCRResultData;
import com.miui.gallery.ui.photoPage.ocr.OCRUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.ocr.sdk_ocr.OCRData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import miui.os.Build;

public class GuideViewAttacher {
    private static final String TAG = "GuideViewAttacher";

    // tap states returned by getTapState
    private static final int STATE_NORMAL = 0;
    /**
     * Returned when the touch lands near a line but outside its check rect; STATE_CHECKED_CONTENT
     * is returned when it lands inside that rect.
     */
    private static final int STATE_CHECKED_LINE = 3;
    private static final int STATE_CHECKED_CONTENT = 4;

    // which selection hot spot a touch was triggered from
    private static final int SELECT_UNKOWNE = 0;
    private static final int SELECT_START = 1;
    private static final int SELECT_END = 2;

    /**
     * One entry per OCR line that has characters, in paragraph then line order; each entry's
     * mIndex equals its position here, which moveSelectChar relies on when it calls
     * get(lineIndex).
     */
    public List<LineQuadrangle> mOCRLineDataList = new ArrayList<>();
    /**
     * Set by setDisplayMatrix; every quadrangle update receives the array that
     * OCRUtils.getMatrixInfo derives from it.
     */
    public Matrix mDisplayMatrix;
    /**
     * First and last lines of the current selection, both null when nothing is selected.
     */
    public LineQuadrangle mCheckLineFirst;
    public LineQuadrangle mCheckLineLast;
    public TouchSelectData mTouchSelectData;
    public View mView;
    public OCRData.OCRResult mOCRResult;
    public TouchSelectStrategy mTouchSelectStrategy;
    /**
     * Only updateQuadrangle sets this, and nothing in this class sets it back to false.
     */
    public boolean mIsDataReady = false; // is data updated, then we can touch,  or else return.

    public GuideViewAttacher(View view) {
        mTouchSelectData = new TouchSelectData();
        mTouchSelectStrategy = new TouchSelectStrategy();
        mView = view;
    }

    /**
     * A null input is ignored; the line list is cleared only when the result has at least one
     * paragraph.
     */
    public void initData(LocalOCRResultData localOCRResultData) {
        if (localOCRResultData == null) {
            return;
        }
        OCRData.OCRResult ocrResult = localOCRResultData.getResult();
        mOCRResult = ocrResult;
        if (ocrResult == null
                || ocrResult.paragraphs == null
                || ocrResult.paragraphs.length == 0) {
            return;
        }

        // Entities are built once and consumed line by line, so each entity is attached to at most
        // one line.
        List<OCRTextEntity> ocrTextEntityList = initTextEntity();
        mOCRLineDataList.clear();
        // Holds the index of the last line added. With lines A (has chars), B (no chars) and C
        // (has chars), A gets 0 and C gets 1, matching their list positions.
        int lineIndex = -1;
        for (int paragraphIndex = 0; paragraphIndex < mOCRResult.paragraphs.length; paragraphIndex++) {
            if (mOCRResult.paragraphs[paragraphIndex].lines == null
                    || mOCRResult.paragraphs[paragraphIndex].lines.length == 0) {
                // A paragraph with no lines is skipped, and later paragraphs are still read.
                continue;
            }
            for (int lineInParagraphIndex = 0; lineInParagraphIndex < mOCRResult.paragraphs[paragraphIndex].lines.length; lineInParagraphIndex++) {
                // lines without characters are skipped and don't consume an index
                int currentLineIndex = lineIndex + 1;
                // line_id is kept beside the consecutive index because text entities are matched
                // by line_id, not by position.
                LineQuadrangle line = new LineQuadrangle(paragraphIndex, currentLineIndex,
                        mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].line_id,
                        mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex]);
                List<CharQuadrangle> charQuadrangleList = new ArrayList<>();
                if (mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].Character == null
                        || mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].Character.length == 0) {
                    DefaultLogger.i(TAG, "initData line.Character is null or size is 0, continue.");
                    if (mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].Character != null) {
                        DefaultLogger.d(TAG, "initData line = " + currentLineIndex + ", Character.size = 0");
                    }
                    continue;
                }
                for (int charIndex = 0; charIndex < mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].Character.length; charIndex++) {
                    CharQuadrangle charQuadrangle = new CharQuadrangle(paragraphIndex, currentLineIndex, charIndex,
                            mOCRResult.paragraphs[paragraphIndex].lines[lineInParagraphIndex].Character[charIndex]);
                    charQuadrangleList.add(charQuadrangle);
                    // The same list object is assigned on every pass, so after the loop the line
                    // holds all of its characters.
                    line.mCharQuadrangleList = charQuadrangleList;
                }
                // add text Entity
                addLineTextEntity(line, ocrTextEntityList);
                mOCRLineDataList.add(line);
                lineIndex = currentLineIndex;
            }
        }
        DefaultLogger.d(TAG, "initData ocrLines = " + mOCRLineDataList.size());
    }

    /**
     * Wraps each OCR entity in an OCRTextEntity and converts its box only when a location exists;
     * returns null rather than an empty list when there are no entities.
     */
    public final List<OCRTextEntity> initTextEntity() {
        if (mOCRResult == null
                || mOCRResult.entities == null
                || mOCRResult.entities.length == 0) {
            return null;
        }

        List<OCRTextEntity> ocrTextEntityList = new ArrayList<>();
        for (OCRData.OCREntity ocrEntity : mOCRResult.entities) {
            OCRTextEntity textEntity = new OCRTextEntity(ocrEntity.entity_text, ocrEntity.line_id, ocrEntity.start_index, ocrEntity.end_index);
            if (ocrEntity.location != null) {
                textEntity.convert(ocrEntity.location.box);
            }
            ocrTextEntityList.add(textEntity);
        }
        return ocrTextEntityList;
    }

    /**
     * Skipped entirely on international builds. A matching entity is removed from the shared list,
     * so later lines scan fewer entries, and entities whose line id matches no line stay in the
     * list unused.
     */
    public final void addLineTextEntity(LineQuadrangle line, List<OCRTextEntity> ocrTextEntityList) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if (ocrTextEntityList == null || ocrTextEntityList.isEmpty()) {
            return;
        }
        Iterator<OCRTextEntity> ocrTextEntityIterator = ocrTextEntityList.iterator();
        while (ocrTextEntityIterator.hasNext()) {
            OCRTextEntity textEntity = ocrTextEntityIterator.next();
            DefaultLogger.d(TAG, "addLineTextEntity line.lineId = " + line.getLineId() + ", entity.lineId = " + textEntity.getLineId());
            if (line.getLineId() == textEntity.getLineId()) {
                line.addTextEntity(textEntity);
                ocrTextEntityIterator.remove();
            }
        }
        DefaultLogger.d(TAG, "addLineTextEntity list.size = " + ocrTextEntityList.size());
    }

    /**
     * Pairs the selected (or total) text with the entity type found for it.
     */
    public Pair<Integer, String> generateEditorType(boolean recognizeTotalText) {
        String selectText = getExtractedText(recognizeTotalText);
        return new Pair<>(checkSelectedTestType(selectText), selectText);
    }

    /**
     * Returns the entity_type of the first entity whose text equals the trimmed selection exactly,
     * so " 123 " matches an entity "123"; returns -1 when there are no entities, the text is empty
     * or nothing matches.
     */
    public int checkSelectedTestType(String selectText) {
        if (mOCRResult == null
                || mOCRResult.entities == null
                || mOCRResult.entities.length == 0) {
            return -1;
        }

        if (TextUtils.isEmpty(selectText)) {
            return -1;
        }

        for (OCRData.OCREntity ocrEntity : mOCRResult.entities) {
            DefaultLogger.d(TAG, "checkSelectedTestType entity.entity_text = " + ocrEntity.entity_text + ", selectext.trim = " + selectText.trim());
            if (TextUtils.equals(ocrEntity.entity_text, selectText.trim())) {
                return ocrEntity.entity_type;
            }
        }
        return -1;
    }

    /**
     * Tries a 50-pixel margin first and a 100-pixel one only on a miss, so a nearer line wins over
     * one found only with the wider margin.
     */
    public Pair<Integer, LineQuadrangle> getTapState(float x, float y) {
        LineQuadrangle quadrangle = getTouchLineBlur(x, y, 50);
        if (quadrangle == null) {
            quadrangle = getTouchLineBlur(x, y, 100);
            if (quadrangle == null) {
                return new Pair<>(STATE_NORMAL, null);
            }
        }
        PointF pointF = new PointF(x, y);
        if (quadrangle.isTouchInCheckRect(pointF)) {
            return new Pair<>(STATE_CHECKED_CONTENT, quadrangle);
        }
        return new Pair<>(STATE_CHECKED_LINE, quadrangle);
    }

    /**
     * Probes the exact point and then the four corners of a square reaching blur pixels in each
     * direction, in the order top-left, top-right, bottom-left, bottom-right, and returns the
     * first hit. For (200, 300) with blur 50 the corners are (150, 250), (250, 250), (150, 350)
     * and (250, 350); edge midpoints are not probed.
     */
    public final LineQuadrangle getTouchLineBlur(float x, float y, int blur) {
        float p1x = x - blur;
        float p1y = y - blur;
        float p2x = x + blur;
        float p2y = y - blur;
        float p3x = x - blur;
        float p3y = y + blur;
        float p4x = x + blur;
        float p4y = y + blur;
        LineQuadrangle line = getInTouch(x, y);
        if (line != null) {
            DefaultLogger.d(TAG, "getTouchLineBlur accurate offset = " + blur);
            return line;
        }
        line = getInTouch(p1x, p1y);
        if (line != null) {
            DefaultLogger.d(TAG, "getTouchLineBlur point1 offset = " + blur);
            return line;
        }
        line = getInTouch(p2x, p2y);
        if (line != null) {
            DefaultLogger.d(TAG, "getTouchLineBlur point2 offset = " + blur);
            return line;
        }
        line = getInTouch(p3x, p3y);
        if (line != null) {
            DefaultLogger.d(TAG, "getTouchLineBlur point3 offset = " + blur);
            return line;
        }
        line = getInTouch(p4x, p4y);
        if (line != null) {
            DefaultLogger.d(TAG, "getTouchLineBlur point4 offset = " + blur);
            return line;
        }
        DefaultLogger.d(TAG, "getTouchLineBlur null offset ＝ " + blur);
        return null;
    }


    /**
     * Takes the first and last checked lines in list order, then places the start hot spot on the
     * first checked char of the first line and the end hot spot on the last checked char of the
     * last line. When nothing is checked the hot spots keep their old values, but both check lines
     * become null.
     */
    public void updateTouchTriggerHotSpot() {
        LineQuadrangle startLine = null;
        LineQuadrangle endLine = null;
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            LineQuadrangle line = mOCRLineDataList.get(i);
            if (line.isChecked) {
                if (startLine == null) {
                    startLine = line;
                }
                endLine = line;
            }
        }
        if (startLine != null) {
            mTouchSelectData.updateTouchTriggerHotspotInfo(startLine.getCheckedCharFirst(), startLine.mIndex, endLine.getCheckedCharLast(), endLine.mIndex);
        }
        updateCheckLine(startLine, endLine);
    }

    /**
     * Returns the first line in list order whose isInTouch accepts the point, or null before the
     * data is ready.
     */
    public LineQuadrangle getInTouch(float x, float y) {
        if (!mIsDataReady) {
            return null;
        }
        for (LineQuadrangle quadrangle : mOCRLineDataList) {
            if (quadrangle.isInTouch(new PointF(x, y))) {
                DefaultLogger.i(TAG, "getInTouch is in x = " + x + ",y = " + y + ", checkBox = " + Arrays.toString(quadrangle.mPointInfo.checkedBox));
                return quadrangle;
            }
        }
        return null;
    }

    public final Pair<LineQuadrangle, CharQuadrangle> getTouchQuadrangleBySelector(int selectorType, float x, float y) {
        if (!mIsDataReady) {
            return null;
        }
        int fromIndex = 0;
        int toIndex = mOCRLineDataList.size();
        if (SELECT_START == selectorType) {
            toIndex = mTouchSelectData.mTouchEndLineIndex;
        } else if (SELECT_END == selectorType) {
            fromIndex = mTouchSelectData.mTouchStartLineIndex;
            toIndex = mOCRLineDataList.size();
        }
        Pair<LineQuadrangle, CharQuadrangle> pair = mTouchSelectStrategy.getOptimalCharData(mOCRLineDataList, fromIndex, toIndex, selectorType, x, y);
        if (pair == null) {
            pair = mTouchSelectStrategy.getOptimalCharDataByDetectArea(mOCRLineDataList, fromIndex, toIndex, selectorType, x, y);
        }
        return pair;
    }

    /**
     * The start hot spot is tested first, so a touch inside both counts as a start drag. The
     * trigger type is stored even when no hot spot matched, which clears a previous trigger.
     */
    public boolean isActionDownInTouchHotSpot(float x, float y) {
        int selectType = SELECT_UNKOWNE;
        Path path = mTouchSelectStrategy.generatePointRectF(x, y);
        if (mTouchSelectData.mTouchHotspotStart != null
                && mTouchSelectData.mTouchHotspotStart.isTouchInStartHotspot(path)) {
            selectType = SELECT_START;
        } else if (mTouchSelectData.mTouchHotspotEnd != null
                && mTouchSelectData.mTouchHotspotEnd.isTouchInEndHotspot(path)) {
            selectType = SELECT_END;
        }
        boolean isInHotSpot = selectType != SELECT_UNKOWNE;
        if (isInHotSpot) {
            mTouchSelectStrategy.onConfigChanged();
        }
        mTouchSelectData.setTriggerType(selectType);
        DefaultLogger.d(TAG, "isActionDownInTouchHotSpot triggerType = "
                + selectType + ", result = " + isInHotSpot);
        return isInHotSpot;
    }

    /**
     * Moves the active selection end to the character under the finger; nothing is redrawn while
     * the data is not ready or no line and char are found.
     */
    public void onActionMove(float x, float y) {
        if (!mIsDataReady) {
            return;
        }
        Pair<LineQuadrangle, CharQuadrangle> lineCharPair = getTouchQuadrangleBySelector(mTouchSelectData.mTouchTriggerType, x, y);
        if (lineCharPair == null || lineCharPair.first == null || lineCharPair.second == null) {
            if (lineCharPair != null && lineCharPair.second == null) {
                DefaultLogger.d(TAG, "onActionMove select char is null, return");
            }
            return;
        }
        LineQuadrangle quadrangle = lineCharPair.first;
        CharQuadrangle touchChar = lineCharPair.second;
        DefaultLogger.d(TAG, "onActionMove quadrangle.index = "
                + quadrangle.mIndex + ", char.index = " + touchChar.mIndex);
        // Repeated moves over the same char return here, so haptic feedback and redraw fire only
        // when the char changes.
        if (touchChar.equals(mTouchSelectData.mLastTouchChar)) {
            DefaultLogger.d(TAG, "onActionMove same char, return");
            return;
        }
        int touchLine = quadrangle.mIndex;
        int touchTouchChar = touchChar.mIndex;
        if (SELECT_START == mTouchSelectData.mTouchTriggerType) {
            if (touchLine > mTouchSelectData.mTouchEndLineIndex) {
                DefaultLogger.i(TAG, "onActionMove mTouch from start, touchLine > endLine, return");
                return;
            } else if (touchLine == mTouchSelectData.mTouchEndLineIndex
                    && touchTouchChar > mTouchSelectData.mTouchHotspotEnd.mIndex) {
                DefaultLogger.i(TAG, "onActionMove move from start, in one line, start > end, return.");
                return;
            }
        } else if (SELECT_END == mTouchSelectData.mTouchTriggerType) {
            if (touchLine < mTouchSelectData.mTouchStartLineIndex) {
                DefaultLogger.i(TAG, "onActionMove mTouch from en, touchLine < startLine, return");
                return;
            } else if (touchLine == mTouchSelectData.mTouchStartLineIndex
                    && touchTouchChar < mTouchSelectData.mTouchHotspotStart.mIndex) {
                DefaultLogger.i(TAG, "onActionMove move from end, in one line, endd < start, return.");
                return;
            }
        }
        mTouchSelectData.setLastTouchChar(touchChar);
        moveSelectChar(quadrangle, touchChar);
        mView.invalidate();
    }

    public final void moveSelectChar(LineQuadrangle quadrangle, CharQuadrangle touchChar) {
        if (null == touchChar) {
            DefaultLogger.d(TAG, "moveSelectChar null == charQuadrangle, return");
            return;
        }
        OCRUtils.performMoveSelectHapticFeedback(mView);
        DefaultLogger.d(TAG, "moveSelectChar triggerType = " + mTouchSelectData.mTouchTriggerType + ", quadrangle index = " + quadrangle.mIndex + ", touchChar = " + touchChar.mIndex);
        float[] touchMatrixInfo = OCRUtils.getMatrixInfo(mDisplayMatrix);
        int forceSelectLineIndex = quadrangle.mIndex;
        int startLineIndex = -1;
        int endLineIndex = -1;
        int startCharIndex = Integer.MIN_VALUE;
        int endCharIndex = Integer.MIN_VALUE;
        if (SELECT_START == mTouchSelectData.mTouchTriggerType) {
            mTouchSelectData.updateTouchTriggerHotspotInfoStart(touchChar, quadrangle.mIndex);
            startLineIndex = mTouchSelectData.mTouchStartLineIndex;
            endLineIndex = mTouchSelectData.mTouchEndLineIndex;
            startCharIndex = touchChar.mIndex;
            if (forceSelectLineIndex == startLineIndex && forceSelectLineIndex == endLineIndex) {
                endCharIndex = mTouchSelectData.mTouchHotspotEnd.mIndex;
            } else {
                // Start and end on different lines, so the start line is checked through its last
                // char and the end line from its first char up to the end hot spot.
                endCharIndex = mOCRLineDataList.get(startLineIndex).mCharQuadrangleList.size() - 1;
                LineQuadrangle lineQuadrangle = mOCRLineDataList.get(endLineIndex);
                if (lineQuadrangle != null) {
                    updateCharSelectStateByTouch(lineQuadrangle, 0, mTouchSelectData.mTouchHotspotEnd.mIndex, touchMatrixInfo);
                }
            }
            setCheckLineFirst(quadrangle);
        } else if (SELECT_END == mTouchSelectData.mTouchTriggerType) {
            mTouchSelectData.updateTouchTriggerHotspotInfoEnd(touchChar, quadrangle.mIndex);
            startLineIndex = mTouchSelectData.mTouchStartLineIndex;
            endLineIndex = mTouchSelectData.mTouchEndLineIndex;
            endCharIndex = touchChar.mIndex;
            if (forceSelectLineIndex == startLineIndex && forceSelectLineIndex == endLineIndex) {
                startCharIndex = mTouchSelectData.mTouchHotspotStart.mIndex;
                DefaultLogger.i(TAG, "moveSelectChar mTouchTriggerType2 startLineIndex = " + startLineIndex + ", startCharIndex = " + startCharIndex);
            } else {
                LineQuadrangle lineQuadrangle = mOCRLineDataList.get(startLineIndex);
                if (lineQuadrangle != null) {
                    updateCharSelectStateByTouch(lineQuadrangle, mTouchSelectData.mTouchHotspotStart.mIndex, lineQuadrangle.mCharQuadrangleList.size() - 1, touchMatrixInfo);
                }
            }
            setCheckLineLast(quadrangle);
        }

        DefaultLogger.d(TAG, "moveSelectChar mTouchTriggerType = "
                + mTouchSelectData.mTouchTriggerType + ", startLineIndex = " + startLineIndex
                + ", startCharIndex = " + startCharIndex + ", endLineIndex =  " + endLineIndex
                + ", endCharIndex = " + endCharIndex);
        // Applies the computed char range to the line under the finger; the other boundary line
        // was already set above.
        updateCharSelectStateByTouch(quadrangle, startCharIndex, endCharIndex, touchMatrixInfo);
        updateLineSelectState(startLineIndex, endLineIndex, touchMatrixInfo);
    }

    /**
     * Recomputes the hot spots from what is really checked and clears the last char, so the first
     * char of the next drag is not taken for a repeat.
     */
    public void onActionMoveEnd() {
        updateTouchTriggerHotSpot();
        mTouchSelectData.onActionUp();
    }

    /**
     * Fully selects lines strictly between the two indexes and deselects lines outside them; the
     * two boundary lines are left as they are, since callers set their char ranges separately.
     */
    public final void updateLineSelectState(int startLineIndex, int endLineIndex, float[] matrixInfo) {
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            LineQuadrangle line = mOCRLineDataList.get(i);
            if (i > startLineIndex && i < endLineIndex) {
                // select middle lines
                line.select(matrixInfo);
            } else if (i < startLineIndex || i > endLineIndex) {
                // deselect
                line.deselect();
            }
        }
    }

    public final void updateCharSelectStateByTouch(LineQuadrangle quadrangle, int startCharIndex, int endCharIndex, float[] matrixInfo) {
        DefaultLogger.i(TAG, "updateCharSelectStateByTouch quadrangle = " + quadrangle.mIndex + ", lineText = " + quadrangle.ocrLine.line_text + "start = " + startCharIndex + ", end = " + endCharIndex);
        quadrangle.updateCheckedInfo(matrixInfo, startCharIndex, endCharIndex);
    }

    public final void updateCheckLine(LineQuadrangle checkLineFirst, LineQuadrangle checkLineLast) {
        mCheckLineFirst = checkLineFirst;
        mCheckLineLast = checkLineLast;
    }

    public List<LineQuadrangle> getQuadrangleList() {
        return mOCRLineDataList;
    }

    public void setDisplayMatrix(Matrix displayMatrix) {
        mDisplayMatrix = displayMatrix;
    }

    /**
     * Does nothing without a display matrix; otherwise maps every line's guide points and then
     * marks the data ready for touch handling.
     */
    public void updateQuadrangle() {
        if (mDisplayMatrix == null) {
            return;
        }
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            LineQuadrangle quadrangle = mOCRLineDataList.get(i);
            updateGuideQuadranglePoints(quadrangle);
        }
        DefaultLogger.d(TAG, "updateQuadrangle");
        mIsDataReady = true;
    }

    /**
     * Clears all selection first, so a tap leaves at most one checked line. When touchLine is set
     * and an entity lies under the point, only that entity's chars are checked.
     */
    public void checkedSingleLineByTouch(LineQuadrangle quadrangle, boolean touchLine, float x, float y) {
        deselectAll();
        if (quadrangle == null) {
            return;
        }
        OCRTextEntity entity = null;
        if (touchLine) {
            entity = quadrangle.getTouchTextEntity(new PointF(x, y));
        }
        checkedLine(quadrangle, entity);

        DefaultLogger.d(TAG, "checkedLineByTouch lineNumber = " + quadrangle.mIndex);
    }

    /**
     * Selects every line and makes the first and last list entries the check lines; the touch hot
     * spots are not changed here.
     */
    public void selectAll() {
        float[] matrixInfo = OCRUtils.getMatrixInfo(mDisplayMatrix);
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            LineQuadrangle line = mOCRLineDataList.get(i);
            line.select(matrixInfo);
            if (i == 0) {
                setCheckLineFirst(line);
            }
            if (mOCRLineDataList.size() - 1 == i) {
                setCheckLineLast(line);
            }
        }
    }

    /**
     * Resets the trigger type, sets both hot spots to null with line index -1, unchecks every line
     * and clears both check lines.
     */
    public void deselectAll() {
        mTouchSelectData.reset();
        for (LineQuadrangle quadrangle : mOCRLineDataList) {
            quadrangle.deselect();
        }
        updateCheckLine(null, null);
    }

    public boolean hasSelected() {
        for (LineQuadrangle quadrangle : mOCRLineDataList) {
            if (quadrangle.isChecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the current rect of the first checked line only, or null when nothing is checked.
     */
    public RectF getSelectedRect() {
        for (LineQuadrangle quadrangle : mOCRLineDataList) {
            if (quadrangle.isChecked) {
                return quadrangle.mPointInfo.mCurrentRect;
            }
        }

        return null;
    }

    /**
     * With an entity, only the chars from its start to end index are checked; otherwise the whole
     * line is. This line then becomes both check lines and holds both hot spots.
     */
    public final void checkedLine(LineQuadrangle quadrangle, OCRTextEntity entity) {
        if (quadrangle == null) {
            return;
        }
        if (entity != null) {
            DefaultLogger.i(TAG, "checkedLine startIndex = " + entity.getStartIndex() + ", endIndex = " + entity.getEndIndex());
            quadrangle.updateCheckedInfo(OCRUtils.getMatrixInfo(mDisplayMatrix), entity.getStartIndex(), entity.getEndIndex());
        } else {
            quadrangle.select(OCRUtils.getMatrixInfo(mDisplayMatrix));
        }
        updateCheckLine(quadrangle, quadrangle);
        mTouchSelectData.updateTouchTriggerHotspotInfo(quadrangle.getCheckedCharFirst(), quadrangle.mIndex, quadrangle.getCheckedCharLast(), quadrangle.mIndex);
    }

    public final void updateGuideQuadranglePoints(LineQuadrangle quadrangle) {
        quadrangle.updateLineAndContentGuidePointInfo(OCRUtils.getMatrixInfo(mDisplayMatrix));
    }

    /**
     * Used after the matrix changes once the data is ready: remaps guide and selected points for
     * every line, then moves the hot spots to match.
     */
    public void updateDynamicQuadrangle() {
        if (mDisplayMatrix == null
                || !mIsDataReady) { // is ready or not.
            return;
        }
        float[] matrixInfo = OCRUtils.getMatrixInfo(mDisplayMatrix);
        long start = System.currentTimeMillis();
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            LineQuadrangle quadrangle = mOCRLineDataList.get(i);
            quadrangle.updateLineAndContentGuidePointInfo(matrixInfo);
            quadrangle.updateLineAndContentSelectedPointInfo(matrixInfo);
        }
        DefaultLogger.i(TAG, "updateDynamicQuadrangle update cost time = " + (System.currentTimeMillis() - start));
        updateTouchTriggerHotSpot();
    }

    /**
     * Returns total_text when asked for the whole text. Otherwise it joins the checked text of
     * lines in list order, adding a newline only when the paragraph changes, so "ab" and "cd" in
     * paragraph 0 followed by "ef" in paragraph 1 give "abcd\nef". Returns null when no text is
     * checked.
     */
    public String getExtractedText(boolean recognizeTotalText) {
        if (recognizeTotalText) {
            return mOCRResult.total_text;
        }
        StringBuilder text = new StringBuilder();
        int lineNumber = -1;
        for (int i = 0; i < mOCRLineDataList.size(); i++) {
            Quadrangle quadrangle = mOCRLineDataList.get(i);
            if (!TextUtils.isEmpty(quadrangle.mCheckedText)) {
                if (text.length() != 0 && quadrangle.mParagraphIndex != lineNumber) {
                    text.append("\n");
                }
                text.append(quadrangle.mCheckedText);
                lineNumber = quadrangle.mParagraphIndex;
            }
        }
        return text.length() != 0 ? text.toString() : null;
    }

    public LineQuadrangle getCheckLineFirst() {
        return mCheckLineFirst;
    }

    public void setCheckLineFirst(LineQuadrangle quadrangle) {
        if (quadrangle != null) {
            DefaultLogger.d(TAG, "checkLineFirst = " + quadrangle.mIndex);
        }
        mCheckLineFirst = quadrangle;
    }

    public LineQuadrangle getCheckLineLast() {
        return mCheckLineLast;
    }

    public void setCheckLineLast(LineQuadrangle quadrangle) {
        if (quadrangle != null) {
            DefaultLogger.d(TAG, "checkLineLast = " + quadrangle.mIndex);
        }
        mCheckLineLast = quadrangle;
    }

    /**
     * Per-gesture selection state: which handle is being dragged, the char at each hot spot with
     * its line index, and the last char reached during the move.
     */
    public static class TouchSelectData {

        public int mTouchTriggerType = SELECT_UNKOWNE; // touch start or end

        public CharQuadrangle mTouchHotspotStart; // start hot spot.
        public CharQuadrangle mTouchHotspotEnd; // end hot spot.

        /**
         * List positions of the lines holding the start and end hot spots; -1 after reset.
         */
        public int mTouchStartLineIndex;
        public int mTouchEndLineIndex;
        public CharQuadrangle mLastTouchChar; // last touch char.

        public void updateTouchTriggerHotspotInfo(CharQuadrangle hotspotStart, int startLineIndex,
                                                  CharQuadrangle hotspotEnd, int endLineIndex) {
            DefaultLogger.d(TAG, "updateTouchTriggerHotspotInfo selectStartLineIndex = "
                    + startLineIndex + ", selectEndLineIndex = " + endLineIndex);
            updateTouchTriggerHotspotInfoStart(hotspotStart, startLineIndex);
            updateTouchTriggerHotspotInfoEnd(hotspotEnd, endLineIndex);
        }

        public void updateTouchTriggerHotspotInfoStart(CharQuadrangle hotspotStart, int startLineIndex) {
            mTouchHotspotStart = hotspotStart;
            mTouchStartLineIndex = startLineIndex;
        }

        public void updateTouchTriggerHotspotInfoEnd(CharQuadrangle hotspotEnd, int endLineIndex) {
            mTouchHotspotEnd = hotspotEnd;
            mTouchEndLineIndex = endLineIndex;
        }

        public void setTriggerType(int triggerType) {
            mTouchTriggerType = triggerType;
        }

        public void setLastTouchChar(CharQuadrangle lastTouchChar) {
            mLastTouchChar = lastTouchChar;
        }

        /**
         * Clears only the last char; the hot spots stay so the next drag can begin from them.
         */
        public void onActionUp() {
            DefaultLogger.d(TAG, "onActionUp");
            setLastTouchChar(null);
        }

        public void reset() {
            DefaultLogger.d(TAG, "reset");
            setTriggerType(SELECT_UNKOWNE);
            updateTouchTriggerHotspotInfo(null, -1, null, -1);
        }

    }
}
