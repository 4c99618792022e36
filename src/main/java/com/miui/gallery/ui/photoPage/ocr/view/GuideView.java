package com.miui.gallery.ui.photoPage.ocr.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.photoPage.ocr.LocalOCRResultData;
import com.miui.gallery.ui.photoPage.ocr.OCRResultData;
import com.miui.gallery.ui.photoPage.ocr.OCRUtils;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The text recognised in a photo, over the photo: the recognised lines (outlined while the page was asked for its
 * text), the selected characters with their start and end handles, and the editor over the selection
 * ({@link OCREditor}). A tap on a line selects it (a typed piece under the tap alone, such as a link); a drag of a
 * handle moves the selection's end character by character ({@link GuideViewAttacher}); a tap elsewhere drops the
 * selection. The boxes follow the photo as it is zoomed and moved (its display matrix). Written from its callers
 * (OCRManager).
 */
public class GuideView extends View implements ViewTreeObserver.OnGlobalLayoutListener, OCREditor.OnEditCallback {
    private static final String TAG = "GuideView";

    public final GuideViewAttacher mAttacher;
    public OCREditor mEditor;
    public BaseDataItem mBaseDataItem;
    public OCRResultData mOCRResult;
    public PhotoView mImageView;
    public Matrix mDisplayMatrix;
    /** The page was asked for its text (the enter button): all the lines are outlined. */
    public boolean mTriggerByScreenScene;
    private boolean mMovingSelector;
    private boolean mTapCandidate;
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCheckedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public GuideView(Context context) {
        super(context);
        setId(R.id.ocr_guide_view);
        mAttacher = new GuideViewAttacher(this);
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setStrokeWidth(3);
        mGuidePaint.setColor(0xCCFFFFFF);
        mCheckedPaint.setStyle(Paint.Style.FILL);
        mCheckedPaint.setColor(0x66338AFF);
        mSelectorPaint.setStyle(Paint.Style.FILL);
        mSelectorPaint.setColor(0xFF338AFF);
    }

    public static class Builder {
        private GuideView mGuideView;

        public Builder newInstance(Context context) {
            mGuideView = new GuideView(context);
            return this;
        }

        public Builder setBaseDataItem(BaseDataItem baseDataItem) {
            mGuideView.mBaseDataItem = baseDataItem;
            return this;
        }

        public Builder setOCRResult(OCRResultData result) {
            mGuideView.mOCRResult = result;
            return this;
        }

        public Builder setImageView(PhotoView imageView) {
            mGuideView.mImageView = imageView;
            return this;
        }

        public Builder setDisplayMatrix(Matrix displayMatrix) {
            mGuideView.mDisplayMatrix = displayMatrix;
            return this;
        }

        /** The lines of the result, on the photo as it shows now; the editor anchored on the view. */
        public GuideView build() {
            if (mGuideView.mOCRResult instanceof LocalOCRResultData) {
                mGuideView.mAttacher.initData((LocalOCRResultData) mGuideView.mOCRResult);
            }
            mGuideView.mAttacher.setDisplayMatrix(mGuideView.getImageMatrix());
            mGuideView.mEditor = new EditorCustomization(mGuideView, mGuideView);
            return mGuideView;
        }
    }

    /**
     * The display matrix for the result's boxes: they are in the recognised bitmap's pixels, the photo view's matrix
     * takes its drawable's, so the boxes are scaled to the drawable first.
     */
    public final Matrix getImageMatrix() {
        if (mDisplayMatrix == null) {
            return null;
        }
        Matrix matrix = new Matrix(mDisplayMatrix);
        Drawable drawable = mImageView != null ? mImageView.getDrawable() : null;
        if (drawable != null && mOCRResult != null && mOCRResult.getOCRBitmapWidth() > 0
                && drawable.getIntrinsicWidth() > 0) {
            float scale = drawable.getIntrinsicWidth() * 1.0f / mOCRResult.getOCRBitmapWidth();
            matrix.preScale(scale, scale);
        }
        return matrix;
    }

    /** Puts the lines on the screen for the first time; touches are taken from now on. */
    public void updateQuadrangle() {
        mAttacher.setDisplayMatrix(getImageMatrix());
        mAttacher.updateQuadrangle();
        invalidate();
    }

    /** The photo moved or zoomed: the boxes, the selection and its handles follow it. */
    public void updateDynamicQuadrangle(Matrix displayMatrix) {
        mDisplayMatrix = displayMatrix;
        if (!mAttacher.mIsDataReady) {
            updateQuadrangle();
            return;
        }
        mAttacher.setDisplayMatrix(getImageMatrix());
        mAttacher.updateDynamicQuadrangle();
        invalidate();
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView != null) {
            updateDynamicQuadrangle(mImageView.getDisplayMatrix());
        }
    }

    public void setTriggerByScreenScene(boolean triggerByScreenScene) {
        mTriggerByScreenScene = triggerByScreenScene;
        invalidate();
    }

    /**
     * A long press at the point: the line there (a typed piece of it alone) is selected and the editor shows.
     *
     * @return whether there was text at the point
     */
    public boolean checkIfToggleSelected(float x, float y) {
        if (!mAttacher.mIsDataReady) {
            updateQuadrangle();
        }
        Pair<Integer, LineQuadrangle> state = mAttacher.getTapState(x, y);
        if (state.second == null) {
            return false;
        }
        mAttacher.checkedSingleLineByTouch(state.second, true, x, y);
        OCRUtils.performTriggerHapticFeedback(this);
        showEditor();
        invalidate();
        return true;
    }

    public void cancelSelected() {
        mAttacher.deselectAll();
        hideSelectView();
        invalidate();
    }

    /** Hidden until the page shows the text again (the selection is dropped). */
    public void temporaryHide() {
        cancelSelected();
        setVisibility(View.GONE);
    }

    public void hideSelectView() {
        if (mEditor != null && mEditor.isShow()) {
            mEditor.hide();
        }
    }

    /** The selected text; null when nothing is selected. */
    public String getSelectData() {
        return mAttacher.hasSelected() ? mAttacher.getExtractedText(false) : null;
    }

    /** A touch down on a handle of the selection starts moving it (the editor hides meanwhile). */
    public boolean onActionDownInHotspot(float x, float y) {
        if (!mAttacher.hasSelected() || !mAttacher.isActionDownInTouchHotSpot(x, y)) {
            return false;
        }
        hideSelectView();
        return true;
    }

    public void onActionMove(float x, float y) {
        mAttacher.onActionMove(x, y);
    }

    public void onActionMoveEnd() {
        mAttacher.onActionMoveEnd();
        showEditor();
        invalidate();
    }

    /**
     * A tap: on a line it selects the line, on the selection it shows or hides the editor, elsewhere it drops the
     * selection.
     *
     * @return whether the tap was taken (a tap on no text with nothing selected is not)
     */
    public boolean onTap(float x, float y) {
        Pair<Integer, LineQuadrangle> state = mAttacher.getTapState(x, y);
        DefaultLogger.d(TAG, "onTap state = " + state.first);
        if (state.second == null) {
            if (mAttacher.hasSelected()) {
                cancelSelected();
                return true;
            }
            return false;
        }
        if (state.first == 4 && state.second.isChecked) {
            if (mEditor.isShow()) {
                mEditor.hide();
            } else {
                showEditor();
            }
            return true;
        }
        mAttacher.checkedSingleLineByTouch(state.second, true, x, y);
        showEditor();
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMovingSelector = onActionDownInHotspot(x, y);
                mTapCandidate = !mMovingSelector
                        && (mAttacher.hasSelected() || mAttacher.getTapState(x, y).second != null);
                return mMovingSelector || mTapCandidate;
            case MotionEvent.ACTION_MOVE:
                if (mMovingSelector) {
                    onActionMove(x, y);
                }
                return mMovingSelector || mTapCandidate;
            case MotionEvent.ACTION_UP:
                if (mMovingSelector) {
                    mMovingSelector = false;
                    onActionMoveEnd();
                    return true;
                }
                if (mTapCandidate) {
                    mTapCandidate = false;
                    return onTap(x, y);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mMovingSelector = false;
                mTapCandidate = false;
                return false;
            default:
                return mMovingSelector || mTapCandidate;
        }
    }

    /** While the selected text is dragged out of the page, its shadow follows. */
    public void updateDragShadowWhenMove() {
        updateDragShadow(new View.DragShadowBuilder(this));
    }

    /** The editor over the selection (screen coordinates), typed by the recognised pieces. */
    public final void showEditor() {
        RectF rect = mAttacher.getSelectedRect();
        if (rect == null || mEditor == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF onScreen = new RectF(rect);
        onScreen.offset(location[0], location[1]);
        mEditor.hide();
        mEditor.show(onScreen, mAttacher.generateEditorType(false));
    }

    @Override
    public void onSelectAll() {
        mAttacher.selectAll();
        mAttacher.updateTouchTriggerHotSpot();
        showEditor();
        invalidate();
    }

    @Override
    public void onCopy(String text) {
        OCRUtils.onCopy(getContext(), text, R.string.context_menu_copy_notice);
    }

    @Override
    public void onExtract(String text) {
        OCRUtils.extractAll(getContext(), mBaseDataItem, text != null ? text : mAttacher.getExtractedText(true));
    }

    @Override
    public void onShare(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.share))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            DefaultLogger.w(TAG, "onShare error " + e.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mAttacher.mIsDataReady) {
            return;
        }
        for (LineQuadrangle line : mAttacher.getQuadrangleList()) {
            if (mTriggerByScreenScene && !line.isChecked) {
                drawBox(canvas, line.mPointInfo.guideBox, mGuidePaint);
            }
            if (line.isChecked) {
                drawBox(canvas, line.mPointInfo.checkedBox, mCheckedPaint);
            }
        }
        GuideViewAttacher.TouchSelectData data = mAttacher.mTouchSelectData;
        if (data.mTouchHotspotStart != null) {
            drawBox(canvas, data.mTouchHotspotStart.getSelectorStart(), mSelectorPaint);
        }
        if (data.mTouchHotspotEnd != null) {
            drawBox(canvas, data.mTouchHotspotEnd.getSelectorEnd(), mSelectorPaint);
        }
    }

    private void drawBox(Canvas canvas, float[] box, Paint paint) {
        if (box == null || box.length != 8) {
            return;
        }
        mPath.reset();
        mPath.moveTo(box[0], box[1]);
        mPath.lineTo(box[2], box[3]);
        mPath.lineTo(box[4], box[5]);
        mPath.lineTo(box[6], box[7]);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
