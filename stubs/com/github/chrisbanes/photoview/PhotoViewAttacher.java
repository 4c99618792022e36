package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * Stand-in for the bundled photo view's gesture and matrix keeper, written from its callers (HDR reads its
 * rotation and whether the photo is being dragged). The base matrix fits the drawable in the view (centred); the
 * user's matrix holds the zoom (pinch, double tap between 1 and {@link #MID_SCALE}) and the move (a drag of a zoomed
 * photo), kept so that the photo covers the view where it is larger and stays centred where it is smaller. While the
 * photo is fitted, or a drag reaches its edge, the parent (the pager) takes the touch to swipe.
 */
public class PhotoViewAttacher {
    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 2.5f;
    static final float MAX_SCALE = 4.0f;

    private final PhotoView mView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mSlipping;

    PhotoViewAttacher(PhotoView view) {
        mView = view;
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSlipping = true;
                onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mView.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                mSuppMatrix.postScale(target / getScale(), target / getScale(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Whether the user is dragging the photo now (from the first move to the finger's lift). */
    public boolean isSlipping() {
        return mSlipping;
    }

    /** The photo's rotation on the view, in degrees (0 as fitted). */
    public float getRotate() {
        mSuppMatrix.getValues(mValues);
        return (float) Math.toDegrees(Math.atan2(mValues[Matrix.MSKEW_Y], mValues[Matrix.MSCALE_X]));
    }

    /** The user's zoom: the scale of the user's matrix. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
    }

    /** Zooms to the scale (kept within its limits) about the point of the view. */
    public void setScale(float scale, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float current = getScale();
        mSuppMatrix.postScale(target / current, target / current, focusX, focusY);
        applyMatrix();
    }

    Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    RectF getDisplayRect() {
        return mapDrawable(getDrawMatrix());
    }

    RectF getBaseDisplayRect() {
        return mapDrawable(mBaseMatrix);
    }

    private RectF mapDrawable(Matrix matrix) {
        Drawable drawable = mView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** The drawable or the view's size changed: fit the drawable anew, without zoom. */
    void update() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable drawable = mView.getDrawable();
        float viewWidth = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        float viewHeight = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    boolean onTouch(MotionEvent event) {
        ViewParent parent = mView.getParent();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && parent != null) {
            // A zoomed photo keeps the touch to move; a fitted one leaves it to the pager.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSlipping = false;
        }
        return handled;
    }

    private void onDrag(float dx, float dy) {
        RectF before = getDisplayRect();
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
        RectF after = getDisplayRect();
        ViewParent parent = mView.getParent();
        if (parent != null && before != null && after != null && Math.abs(dx) > Math.abs(dy)
                && Math.abs(after.left - before.left) < 0.5f) {
            // The photo's edge is reached: the pager takes over to swipe.
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /** Keeps the photo covering the view where it is larger and centred where it is smaller, then shows it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
            float viewHeight = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();
            mSuppMatrix.postTranslate(fit(rect.left, rect.right, viewWidth), fit(rect.top, rect.bottom, viewHeight));
        }
        mView.setImageMatrix(getDrawMatrix());
    }

    private static float fit(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
