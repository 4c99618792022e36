/*
 * Adds freehand doodling over the edited image, with pinch zoom and drag when not painting.
 * Touches are mapped back into image coordinates, clamped, and fed to a Curve.Builder. Finished
 * strokes queue as pending for undo and redo, and the oldest are baked into a stable layer once
 * the queue fills. export hands the stroke list to a DoodleEntry that replays it on a full-size
 * bitmap.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.editors.base.TranslateDetector;
import com.miui.gallery.editor.photo.utils.MatrixUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Doodle extends EditorView.Plugin {
    /**
     * After the stroke that brings the pending queue to 20 is added, the oldest is baked, so at
     * most 19 strokes stay undoable after any stroke ends.
     */
    private static final int MAX_UNDO_STEP = 20;

    private enum Action {
        PAINT, SCALE, TRANSLATE, IDLE
    }

    public interface Callback {
        void onPaintStart();
        void onPaintEnd();
    }

    private Canvas mStableCanvas;
    private BrushCap mBrush;
    private Bitmap mStableCurves;
    // cache for pending(not saved) curves
    private Bitmap mPendingCurves;
    private Canvas mPendingCanvas;
    private Matrix mMatrix = new Matrix();

    /**
     * Holds finished strokes that are still undoable, oldest first. mUndos holds undone strokes
     * for redo, and mStables holds strokes that were baked or exported.
     */
    private ArrayDeque<Curve> mPendings = new ArrayDeque<>();
    private Stack<Curve> mUndos = new Stack<>();
    private ArrayList<Curve> mStables = new ArrayList<>();

    private Curve.Builder mBuilder;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds the image bounds in view coordinates. It is refreshed on start and on matrix changes,
     * and passed to fixImageBounds after a zoom or drag.
     */
    private RectF mBounds = new RectF();
    private Callback mCallback;

    private Action mAction = Action.IDLE;
    /**
     * Set only by DOWN, so a MOVE or UP without a prior DOWN is ignored.
     */
    private boolean mPaintBegin = false;
    private ScaleGestureDetector mScaleGestureDetector;
    private TranslateDetector mTranslateDetector;

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            getImageMatrix().postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mAction = Action.SCALE;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mAction = Action.IDLE;
            fixImageBounds(mBounds, null);
        }
    };

    private TranslateDetector.OnTranslateListener mTranslateListener = new TranslateDetector.OnTranslateListener() {
        @Override
        public boolean onTranslateBegin() {
            boolean success = false;
            // Dragging can only start from IDLE, so a pinch that is already running keeps the
            // gesture.
            if (mAction == Action.IDLE) {
                mAction = Action.TRANSLATE;
                success = true;
            }
            return success;
        }

        @Override
        public void onTranslate(float dx, float dy) {
            getImageMatrix().postTranslate(dx, dy);
            invalidate();
        }

        @Override
        public void onTranslateEnd() {
            mAction = Action.IDLE;
            fixImageBounds(mBounds, null);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only events with action index 0 are painted; the others return false.
        if (mAction == Action.PAINT) {
            int index = event.getActionIndex();
            if (index == 0) {
                int action = event.getActionMasked();
                PointF pt = new PointF(event.getX(), event.getY());
                // Inverting the image matrix turns a view touch into image coordinates, so strokes
                // stay aligned with the bitmap at any zoom or pan.
                getImageMatrix().invert(mMatrix);
                MatrixUtils.mapPoint(mMatrix, pt);
                normalize(pt);
                if (action == MotionEvent.ACTION_DOWN) {
                    mPaintBegin = true;
                    if (mCallback != null) {
                        mCallback.onPaintStart();
                    }
                    mBuilder = Curve.createBuilder(mBrush, getImage());
                    mBuilder.append(pt.x, pt.y);
                } else if (mPaintBegin && action == MotionEvent.ACTION_MOVE) {
                    mBuilder.append(pt.x, pt.y);
                } else if (mPaintBegin) {
                    // Starting a new stroke discards the redo history.
                    mUndos.clear();
                    Curve curve = mBuilder.build();
                    mPendings.addLast(curve);
                    // Baking keeps the undo depth bounded: the oldest stroke is drawn into the
                    // stable bitmap and moved to mStables.
                    if (mPendings.size() == MAX_UNDO_STEP) {
                        Curve pending = mPendings.removeFirst();
                        pending.draw(mStableCanvas);
                        mStables.add(pending.export());
                    }
                    if (mCallback != null) {
                        mCallback.onPaintEnd();
                    }
                    mBuilder = null;
                    mPaintBegin = false;
                }
                invalidate();
                handled = true;
            }
        } else {
            // While a gesture runs, only its own detector sees events. In IDLE both detectors get
            // them, so either can begin.
            if (mAction == Action.SCALE) {
                mScaleGestureDetector.onTouchEvent(event);
            } else if (mAction == Action.TRANSLATE) {
                mTranslateDetector.onTouchEvent(event);
            } else {
                mScaleGestureDetector.onTouchEvent(event);
                mTranslateDetector.onTouchEvent(event);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Moves an outside point onto the nearest image edge on each axis. For example, with bounds
     * 0..1000 by 0..800, (1200, -5) becomes (1000, 0).
     */
    private void normalize(PointF pt) {
        if (!getImageBounds().contains(pt.x, pt.y)) {
            if (pt.x > getImageBounds().right) {
                pt.x = getImageBounds().right;
            } else if (pt.x < getImageBounds().left) {
                pt.x = getImageBounds().left;
            }

            if (pt.y > getImageBounds().bottom) {
                pt.y = getImageBounds().bottom;
            } else if (pt.y < getImageBounds().top) {
                pt.y = getImageBounds().top;
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        // The stroke in progress is painted into the pending layer every frame, so it shows live
        // and is already there when it ends.
        if (mBuilder != null) {
            mBuilder.draw(mPendingCanvas);
        }
        canvas.drawBitmap(mPendingCurves, getImageMatrix(), mPaint);
        return true;
    }

    public void setBrush(BrushCap brush) {
        mBrush = brush;
    }

    @Override
    protected void onStart() {
        // Both layers start as mutable ARGB_8888 copies of the image.
        mStableCurves = getImage().copy(Bitmap.Config.ARGB_8888, true);
        mStableCanvas = new Canvas(mStableCurves);
        mPendingCurves = mStableCurves.copy(Bitmap.Config.ARGB_8888, true);
        mPendingCanvas = new Canvas(mPendingCurves);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mTranslateDetector = new TranslateDetector(mTranslateListener);
        getImageMatrix().mapRect(mBounds, getImageBounds());
    }

    @Override
    protected void onStop() {
        mStables.clear();
        mPendings.clear();
        mUndos.clear();
        if (mStableCurves != null) {
            mStableCurves.recycle();
            mStableCurves = null;
        }

        if (mPendingCurves != null) {
            mPendingCurves.recycle();
            mPendingCurves = null;
        }
        mStableCanvas = null;
        mPendingCanvas = null;
    }

    /**
     * Repaints both layers with the image and drops all stroke history without creating new
     * bitmaps. onStart must have run first.
     */
    public void reset() {
        mStableCanvas.drawBitmap(getImage(), 0, 0, mPaint);
        mPendingCanvas.drawBitmap(getImage(), 0, 0, mPaint);
        mStables.clear();
        mPendings.clear();
        mUndos.clear();
    }

    @Override
    protected void onMatrixChanged() {
        super.onMatrixChanged();
        getImageMatrix().mapRect(mBounds, getImageBounds());
    }

    @Override
    public DraftManager.Entry export() {
        // Pending strokes are added after the baked ones, so the list keeps the drawing order.
        for (Curve curve : mPendings) {
            mStables.add(curve.export());
        }
        List<Curve> curves = mStables;
        // A fresh list replaces mStables, so later baking does not add to the list the entry
        // holds.
        mStables = new ArrayList<>();
        return new DoodleEntry(curves, getImageBounds());
    }

    public void undo() {
        // A stroke already drawn into the bitmap cannot be erased. Undo therefore rebuilds the
        // pending layer from the stable bitmap plus the remaining pending strokes.
        if (!mPendings.isEmpty()) {
            Curve undo = mPendings.removeLast();
            mPendingCanvas.drawBitmap(mStableCurves, 0, 0, mPaint);
            for (Curve c : mPendings) {
                c.draw(mPendingCanvas);
            }
            mUndos.push(undo);
            invalidate();
        }
    }


    public void redo() {
        if (!mUndos.isEmpty()) {
            Curve curve = mUndos.pop();
            // The stroke can be drawn directly on top, because every stroke after it was also
            // undone, and a new stroke clears the redo stack.
            curve.draw(mPendingCanvas);
            mPendings.addLast(curve);
            invalidate();
        }
    }

    public boolean canUndo() {
        return mPendings != null && !mPendings.isEmpty();
    }

    public boolean canRedo() {
        return mUndos != null && !mUndos.isEmpty();
    }

    public void enterPaintMode() {
        if (mAction == Action.IDLE) {
            mAction = Action.PAINT;
        }
    }

    public void exitPaintMode() {
        if (mAction == Action.PAINT) {
            mAction = Action.IDLE;
        }
    }

    /**
     * Returns a new bitmap, owned by the caller, with the pending layer drawn over the stable
     * layer.
     */
    public Bitmap getPreview() {
        Bitmap preview = mStableCurves.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(mPendingCurves, 0, 0, mPaint);
        return preview;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Holds the stroke list plus a copy of the image bounds the strokes were drawn in, to replay
     * them later on another bitmap.
     */
    private static class DoodleEntry extends DraftManager.Entry {
        private List<Curve> mCurves;
        private RectF mSample;

        DoodleEntry(List<Curve> curves, RectF sample) {
            mCurves = curves;
            mSample = new RectF(sample);
        }

        @Override
        public Bitmap apply(Bitmap lum) {
            Bitmap doodle;
            // Draws straight onto the input when it is mutable, otherwise onto a mutable ARGB_8888
            // copy.
            if (lum.isMutable()) {
                doodle = lum;
            } else {
                doodle = lum.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas = new Canvas(doodle);
            // Scales image-space strokes to the target size. For example, strokes drawn on 1000 by
            // 800 bounds and applied to a 2000 by 1600 bitmap are scaled by 2 on each axis.
            canvas.scale(doodle.getWidth() / mSample.width(), doodle.getHeight() / mSample.height());
            for (Curve curve : mCurves) {
                curve.draw(canvas);
            }
            return doodle;
        }
    }
}
