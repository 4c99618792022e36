package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the bundled zoomable photo view, written from its callers (the photo page's items, HDR, OCR and
 * subject cut-out, the AI photo page): an image view whose drawable is fitted in the view and can be zoomed (pinch,
 * double tap) and moved ({@link PhotoViewAttacher} keeps the matrices). A single tap clicks the view and tells its
 * exit listener. Members that the callers use only.
 */
public class PhotoView extends AppCompatImageView {
    /** Told when the user leaves the photo (a single tap). */
    public interface OnExitListener {
        void onExit();
    }

    private PhotoViewAttacher mAttacher;
    private OnExitListener mOnExitListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
        mAttacher.update();
    }

    public PhotoViewAttacher getAttacher() {
        return mAttacher;
    }

    public void setOnExitListener(OnExitListener listener) {
        mOnExitListener = listener;
    }

    /** The drawable's bounds on the view as shown now (fitted, zoomed and moved); null without a drawable. */
    public RectF getDisplayRect() {
        return mAttacher.getDisplayRect();
    }

    /** The drawable's bounds on the view as fitted, before any zoom or move; null without a drawable. */
    public RectF getBaseDisplayRect() {
        return mAttacher.getBaseDisplayRect();
    }

    /** A copy of the matrix that maps the drawable onto the view now. */
    public Matrix getDisplayMatrix() {
        return new Matrix(mAttacher.getDrawMatrix());
    }

    /** The user's zoom: 1 when the photo is fitted in the view. */
    public float getScale() {
        return mAttacher.getScale();
    }

    public void setScale(float scale) {
        mAttacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** The bitmap shown, when the drawable is a bitmap. */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The view keeps its matrix scale type: the attacher fits the drawable. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mAttacher.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAttacher.onTouch(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** A single tap: the view's click, then its exit listener. */
    void onSingleTap() {
        performClick();
        if (mOnExitListener != null) {
            mOnExitListener.onExit();
        }
    }
}
