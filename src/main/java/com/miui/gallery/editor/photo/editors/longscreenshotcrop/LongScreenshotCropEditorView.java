/*
 * setBitmap and setBounds each recompute mDisplay, the screenshot's rectangle on the view, through
 * fit. The bars are drawn at mTopRatio and mBottomRatio of mDisplay's height, so a change of
 * bounds keeps the cut. A touch near a bar picks it, and moves clamp its ratio so that at least
 * mMinHeight of the display stays between the bars. export copies both ratios into an entry that
 * cuts rows from whatever bitmap it is given; setOriginalBitmap here only stores the picture.
 */
package com.miui.gallery.editor.photo.editors.longscreenshotcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.DraftManager;

/**
 * The long screenshot's crop: the whole screenshot fitted into the bounds, with a top and a bottom bar that are
 * dragged to cut rows off either end. The cut is kept as the ratios of the picture's height taken off at the top and
 * at the bottom, so the exported entry cuts the preview and the full-size picture alike.
 */
public class LongScreenshotCropEditorView extends View {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_TOP = 1;
    private static final int DRAG_BOTTOM = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mBounds = new RectF();
    private final RectF mDisplay = new RectF();
    /**
     * Distance in view pixels from a bar within which a touch grabs it.
     */
    private final float mDragEdge;
    /**
     * Least view height kept between the two bars.
     */
    private final float mMinHeight;

    private Bitmap mBitmap;
    private Bitmap mOriginalBitmap;
    /**
     * Share of the picture's height cut off the top, from 0 to 1; mBottomRatio is the same from
     * the bottom.
     */
    private float mTopRatio;
    private float mBottomRatio;
    private int mDrag = DRAG_NONE;

    public LongScreenshotCropEditorView(Context context) {
        super(context);
        mBarPaint.setColor(Color.WHITE);
        mBarPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.longscreenshot_crop_cornor_bar_width));
        mDragEdge = context.getResources().getDimension(R.dimen.longscreenshot_crop_drag_edge) * 3;
        mMinHeight = context.getResources().getDimension(R.dimen.longscreenshot_crop_min_height);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A new picture starts uncut.
        mTopRatio = 0;
        mBottomRatio = 0;
        fit();
        invalidate();
    }

    /** The full-size picture; the cut is the same share of its height. */
    public void setOriginalBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
    }

    public void setBounds(RectF bounds) {
        mBounds.set(bounds);
        fit();
        invalidate();
    }

    public float getTopRatio() {
        return mTopRatio;
    }

    public float getBottomRatio() {
        return mBottomRatio;
    }

    public DraftManager.Entry export() {
        return new CropEntry(mTopRatio, mBottomRatio);
    }

    private void fit() {
        // Without a picture or bounds there is nothing to fit, and mDisplay keeps its last value.
        if (mBitmap == null || mBounds.isEmpty()) {
            return;
        }
        // CENTER scales evenly to fit inside the bounds and centres the result: a 1080x8000
        // screenshot in 1000x2000 bounds scales by min(0.926, 0.25) = 0.25 to 270x2000.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mBounds,
                Matrix.ScaleToFit.CENTER);
        mMatrix.mapRect(mDisplay, new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
    }

    private float topLine() {
        return mDisplay.top + mDisplay.height() * mTopRatio;
    }

    private float bottomLine() {
        return mDisplay.bottom - mDisplay.height() * mBottomRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mDisplay.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        mPaint.setColor(getContext().getColor(R.color.crop_view_foreground_mask));
        canvas.drawRect(mDisplay.left, mDisplay.top, mDisplay.right, topLine(), mPaint);
        canvas.drawRect(mDisplay.left, bottomLine(), mDisplay.right, mDisplay.bottom, mPaint);
        mPaint.setColor(Color.BLACK);
        canvas.drawLine(mDisplay.left, topLine(), mDisplay.right, topLine(), mBarPaint);
        canvas.drawLine(mDisplay.left, bottomLine(), mDisplay.right, bottomLine(), mBarPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBitmap == null || mDisplay.isEmpty()) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The top bar wins when both bars are in reach, as when the cut leaves them close
                // together.
                if (Math.abs(y - topLine()) <= mDragEdge) {
                    mDrag = DRAG_TOP;
                } else if (Math.abs(y - bottomLine()) <= mDragEdge) {
                    mDrag = DRAG_BOTTOM;
                } else {
                    mDrag = DRAG_NONE;
                }
                return mDrag != DRAG_NONE;
            case MotionEvent.ACTION_MOVE:
                // The least gap as a share of the display, capped at the whole display: a 200 px
                // minimum on a 2000 px high display is 0.1.
                float min = Math.min(mMinHeight, mDisplay.height()) / mDisplay.height();
                float ratio = (y - mDisplay.top) / mDisplay.height();
                if (mDrag == DRAG_TOP) {
                    // The top bar follows the finger but stays min above the bottom bar: with a
                    // bottom ratio of 0.2 and min 0.1, the top ratio is held to 0..0.7.
                    mTopRatio = Math.max(0, Math.min(1 - mBottomRatio - min, ratio));
                } else if (mDrag == DRAG_BOTTOM) {
                    // The bottom ratio counts from the bottom edge, so the finger's ratio is
                    // flipped.
                    mBottomRatio = Math.max(0, Math.min(1 - mTopRatio - min, 1 - ratio));
                }
                invalidate();
                return mDrag != DRAG_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrag = DRAG_NONE;
                return true;
            default:
                return false;
        }
    }

    private static class CropEntry extends DraftManager.Entry {
        private final float mTop;
        private final float mBottom;

        CropEntry(float top, float bottom) {
            mTop = top;
            mBottom = bottom;
        }

        @Override
        protected Bitmap apply(Bitmap origin) {
            // The ratios are applied to this bitmap's own height: 8000 rows with top 0.1 and
            // bottom 0.2 keep rows 800 to 6399, 5600 high.
            int top = Math.round(origin.getHeight() * mTop);
            int height = Math.max(1, Math.round(origin.getHeight() * (1 - mTop - mBottom)));
            // Rounding can push top plus height one row past the picture, and createBitmap needs
            // the rows to fit, so the height is capped at what lies below top.
            height = Math.min(height, origin.getHeight() - top);
            return Bitmap.createBitmap(origin, 0, top, origin.getWidth(), height);
        }
    }
}
