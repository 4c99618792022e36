package com.miui.gallery.editor.photo.editors.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.editor.photo.core.DraftManager;

/**
 * Shows a bitmap fitted into its canvas bounds (the view's own bounds unless set) and hands the
 * drawing and the touches to the installed {@link Plugin}, which edits the picture and exports
 * its change as a draft entry.
 */
public class EditorView extends View {
    private final Matrix mImageMatrix = new Matrix();
    private final RectF mImageBounds = new RectF();
    private final RectF mImageDisplayBounds = new RectF();
    private final RectF mBounds = new RectF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private RectF mCanvasBounds;
    private Bitmap mBitmap;
    private Plugin mPlugin;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void install(Plugin plugin) {
        if (mPlugin != null) {
            mPlugin.stop();
        }
        mPlugin = plugin;
        plugin.mEditorView = this;
        if (mBitmap != null) {
            plugin.start();
        }
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        boolean first = mBitmap == null;
        mBitmap = bitmap;
        mImageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fitImage();
        if (mPlugin != null) {
            if (first) {
                mPlugin.start();
            } else {
                mPlugin.onMatrixChanged();
            }
        }
        invalidate();
    }

    public void setCanvasBounds(RectF bounds) {
        mCanvasBounds = new RectF(bounds);
        fitImage();
        if (mPlugin != null && mBitmap != null) {
            mPlugin.onMatrixChanged();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
        if (mPlugin != null && mBitmap != null) {
            mPlugin.onMatrixChanged();
        }
    }

    private void updateBounds() {
        if (mCanvasBounds != null) {
            mBounds.set(mCanvasBounds);
        } else {
            mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
        }
    }

    private void fitImage() {
        updateBounds();
        if (mBitmap == null || mBounds.isEmpty()) {
            return;
        }
        mImageMatrix.setRectToRect(mImageBounds, mBounds, Matrix.ScaleToFit.CENTER);
        mImageMatrix.mapRect(mImageDisplayBounds, mImageBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        if (mPlugin == null || !mPlugin.draw(canvas)) {
            canvas.drawBitmap(mBitmap, mImageMatrix, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mPlugin == null || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        return mPlugin.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlugin != null) {
            mPlugin.stop();
        }
    }

    /**
     * An editing tool on an {@link EditorView}: it sees the view's picture, its matrix and bounds,
     * draws over them and exports its edit.
     */
    public static abstract class Plugin {
        EditorView mEditorView;
        private boolean mStarted;

        public abstract DraftManager.Entry export();

        public final void start() {
            if (!mStarted) {
                mStarted = true;
                onStart();
            }
        }

        public final void stop() {
            if (mStarted) {
                mStarted = false;
                onStop();
            }
        }

        protected void onStart() {
        }

        protected void onStop() {
        }

        /** Called when the image matrix is changed by the view (a new picture or new bounds). */
        protected void onMatrixChanged() {
            mEditorView.mImageMatrix.mapRect(mEditorView.mImageDisplayBounds, mEditorView.mImageBounds);
        }

        /** Returns true when the plugin drew the whole picture itself. */
        protected boolean draw(Canvas canvas) {
            return false;
        }

        protected boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        public Context getContext() {
            return mEditorView.getContext();
        }

        public Bitmap getImage() {
            return mEditorView.mBitmap;
        }

        /** The matrix from the picture's pixels to the view. */
        public Matrix getImageMatrix() {
            return mEditorView.mImageMatrix;
        }

        /** The picture's own bounds, in its pixels. */
        public RectF getImageBounds() {
            return mEditorView.mImageBounds;
        }

        /** The picture's bounds on the view. */
        public RectF getImageDisplayBounds() {
            return mEditorView.mImageDisplayBounds;
        }

        /** The canvas bounds the picture is fitted into. */
        public RectF getBounds() {
            return mEditorView.mBounds;
        }

        public void invalidate() {
            mEditorView.invalidate();
        }

        /**
         * After a pan or a zoom, brings the picture back so that it is no smaller than the canvas
         * bounds and leaves no gap on a side it could cover; {@code displayBounds} receives the
         * picture's new bounds on the view.
         */
        protected void fixImageBounds(RectF displayBounds, Runnable onFixed) {
            Matrix matrix = getImageMatrix();
            RectF shown = new RectF();
            matrix.mapRect(shown, getImageBounds());
            RectF bounds = getBounds();
            RectF fitted = new RectF();
            Matrix fit = new Matrix();
            fit.setRectToRect(getImageBounds(), bounds, Matrix.ScaleToFit.CENTER);
            fit.mapRect(fitted, getImageBounds());
            if (shown.width() < fitted.width()) {
                matrix.set(fit);
            } else {
                matrix.postTranslate(offset(shown.left, shown.right, bounds.left, bounds.right),
                        offset(shown.top, shown.bottom, bounds.top, bounds.bottom));
            }
            matrix.mapRect(getImageDisplayBounds(), getImageBounds());
            if (displayBounds != null) {
                displayBounds.set(getImageDisplayBounds());
            }
            invalidate();
            if (onFixed != null) {
                onFixed.run();
            }
        }

        private static float offset(float start, float end, float boundStart, float boundEnd) {
            if (end - start <= boundEnd - boundStart) {
                return (boundStart + boundEnd) / 2f - (start + end) / 2f;
            } else if (start > boundStart) {
                return boundStart - start;
            } else if (end < boundEnd) {
                return boundEnd - end;
            }
            return 0;
        }
    }
}
