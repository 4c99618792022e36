package com.miui.gallery.gallerywidget.ui.obsoletes;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * The widget editor's picture view: it fits its bitmap into its bounds (the view less its padding) and hands the
 * drawing, the touches and the size changes to the installed {@link Plugin} (the widget's crop frame), which moves
 * the picture under the frame. Written from its callers.
 */
public class EditorView extends View {
    private final Matrix mImageMatrix = new Matrix();
    private final RectF mImageBounds = new RectF();
    private final RectF mImageDisplayBounds = new RectF();
    private final RectF mBounds = new RectF();
    private final RectF mTouchBounds = new RectF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final EventHandler mEventHandler = new EventHandler();
    private Bitmap mBitmap;
    private Plugin mPlugin;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plugin that draws and edits the picture (an earlier one stops); it starts once picture and size are known. */
    public void install(Plugin plugin) {
        if (mPlugin != null && mPlugin != plugin) {
            mPlugin.stop();
        }
        mPlugin = plugin;
        plugin.mEditorView = this;
        invalidate();
    }

    /** The picture, fitted into the view's bounds; the plugin starts on its first picture. */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap == null) {
            invalidate();
            return;
        }
        mImageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        updateBounds();
        if (mPlugin != null && !mBounds.isEmpty()) {
            mPlugin.onResetMatrix();
            mPlugin.start();
        } else {
            fitImage();
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void updateBounds() {
        mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    private void fitImage() {
        if (mBitmap == null || mBounds.isEmpty()) {
            return;
        }
        mImageMatrix.setRectToRect(mImageBounds, mBounds, Matrix.ScaleToFit.CENTER);
        mImageMatrix.mapRect(mImageDisplayBounds, mImageBounds);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF before = new RectF(mBounds);
        updateBounds();
        if (mPlugin == null || mBitmap == null) {
            fitImage();
        } else if (!mPlugin.mStarted) {
            mPlugin.onResetMatrix();
            mPlugin.start();
        } else {
            mPlugin.onSizeChanged(before, new RectF(mBounds));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        if (mPlugin == null) {
            canvas.drawBitmap(mBitmap, mImageMatrix, mPaint);
            return;
        }
        int count = canvas.save();
        mPlugin.config(canvas);
        if (!mPlugin.draw(canvas)) {
            canvas.drawBitmap(mBitmap, mImageMatrix, mPaint);
        }
        mPlugin.drawOverlay(canvas);
        canvas.restoreToCount(count);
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
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /** Runs a registered task when its message (the number {@link #register} gave) arrives. */
    public static class EventHandler extends Handler {
        private final SparseArray<Runnable> mTasks = new SparseArray<>();
        private int mNextWhat = 1;

        EventHandler() {
            super(Looper.getMainLooper());
        }

        public int register(Runnable task) {
            int what = mNextWhat++;
            mTasks.put(what, task);
            return what;
        }

        public void unregister(int what) {
            mTasks.remove(what);
        }

        @Override
        public void handleMessage(Message msg) {
            Runnable task = mTasks.get(msg.what);
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * A tool on an {@link EditorView}: it sees the view's picture, the picture's matrix and bounds, draws under and
     * over it, takes the touches, and brings the picture back over an area after a gesture.
     */
    public static abstract class Plugin {
        EditorView mEditorView;
        private boolean mStarted;
        /** Whether the tool is on (it dims what lies outside its frame). */
        public boolean isEnable = true;
        public ValueAnimator mImageAnimator;
        public float mScaleFactor = 1f;
        public float mScaleSize;
        public float mMinBounds;

        /** The callback of {@link #fixImageBounds}: the picture is in place. */
        public interface BoundsFixCallback {
            void onDone();
        }

        public void start() {
            if (!mStarted && mEditorView != null && mEditorView.mBitmap != null && !mEditorView.mBounds.isEmpty()) {
                mStarted = true;
                onStart();
            }
        }

        public void stop() {
            if (mStarted) {
                mStarted = false;
                onStop();
            }
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
            invalidate();
        }

        public void onStart() {
        }

        public void onStop() {
        }

        /** The view's bounds changed from {@code ori} to {@code dest}. */
        public void onSizeChanged(RectF ori, RectF dest) {
        }

        /** The picture is fitted into the bounds again (a new picture or first layout). */
        public void onResetMatrix() {
            mEditorView.fitImage();
        }

        /** Sets the canvas up before the drawing (the view restores it after). */
        public void config(Canvas canvas) {
        }

        /** Draws under the picture; true when the tool drew in its place. */
        public boolean draw(Canvas canvas) {
            return false;
        }

        /** Draws over the picture. */
        public void drawOverlay(Canvas canvas) {
        }

        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        /** The view the plugin is installed on (null before install). */
        public EditorView getEditorView() {
            return mEditorView;
        }

        public Context getContext() {
            return mEditorView.getContext();
        }

        public Bitmap getImage() {
            return mEditorView == null ? null : mEditorView.mBitmap;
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

        /** The view's bounds less its padding. */
        public RectF getBounds() {
            return mEditorView.mBounds;
        }

        /** Where a touch starts a gesture. */
        public RectF getTouchBounds() {
            return mEditorView.mTouchBounds;
        }

        public EventHandler getEventHandler() {
            return mEditorView.mEventHandler;
        }

        public void invalidate() {
            if (mEditorView != null) {
                mEditorView.invalidate();
            }
        }

        /**
         * After a pan or a zoom, moves the picture (animated) so that it covers {@code area} (view coordinates),
         * scaled up first where it is smaller; {@code callback} is told when it is in place.
         */
        public void fixImageBounds(RectF area, BoundsFixCallback callback) {
            Matrix target = new Matrix(getImageMatrix());
            Matrix invert = new Matrix();
            RectF inverted = new RectF();
            target.invert(invert);
            invert.mapRect(inverted, area);
            float scale = resolveScale(getImageBounds(), inverted);
            target.preScale(scale, scale, inverted.centerX(), inverted.centerY());
            target.invert(invert);
            invert.mapRect(inverted, area);
            PointF offset = new PointF();
            resolveTranslate(getImageBounds(), inverted, offset);
            target.preTranslate(offset.x, offset.y);
            if (mImageAnimator != null && mImageAnimator.isStarted()) {
                mImageAnimator.cancel();
            }
            float[] from = new float[9];
            float[] to = new float[9];
            getImageMatrix().getValues(from);
            target.getValues(to);
            float[] now = new float[9];
            mImageAnimator = ValueAnimator.ofFloat(0f, 1f);
            mImageAnimator.setDuration(200);
            mImageAnimator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                getImageMatrix().setValues(now);
                getImageMatrix().mapRect(getImageDisplayBounds(), getImageBounds());
                invalidate();
            });
            mImageAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    if (!mCancelled && callback != null) {
                        callback.onDone();
                    }
                }
            });
            mImageAnimator.start();
        }

        /**
         * The scale (at least 1) that makes a picture of {@code imageBounds} cover {@code area}, both in the
         * picture's coordinates.
         */
        public static float resolveScale(RectF imageBounds, RectF area) {
            float scale = 1f;
            if (imageBounds.width() > 0 && area.width() > imageBounds.width()) {
                scale = area.width() / imageBounds.width();
            }
            if (imageBounds.height() > 0 && area.height() > imageBounds.height()) {
                scale = Math.max(scale, area.height() / imageBounds.height());
            }
            return scale;
        }

        /**
         * The move (to pre-translate the picture's matrix by) that brings a picture of {@code imageBounds} over
         * {@code area}, both in the picture's coordinates; 0 on a side it already covers.
         */
        public static void resolveTranslate(RectF imageBounds, RectF area, PointF offset) {
            offset.x = area.left < imageBounds.left ? area.left - imageBounds.left
                    : area.right > imageBounds.right ? area.right - imageBounds.right : 0f;
            offset.y = area.top < imageBounds.top ? area.top - imageBounds.top
                    : area.bottom > imageBounds.bottom ? area.bottom - imageBounds.bottom : 0f;
        }
    }
}
