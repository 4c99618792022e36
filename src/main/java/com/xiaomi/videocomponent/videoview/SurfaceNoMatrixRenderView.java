/*
 * Plays video onto a SurfaceView whose size and offset come from two matrices: a base matrix that
 * fits the video into the parent, and a supplementary matrix supplied from outside. initView
 * registers a SurfaceHolder.Callback that fills the nested holder with the system Surface and
 * holder, then forwards create, change and destroy events to the IRenderCallback. setVideoSize,
 * setAspectRatio and updateSuppMatrix only store state and request a layout. onMeasure then
 * rebuilds the base matrix, sizes and shifts the view from the combined display rect, and reports
 * the rects to the update listener. The TextureView listener methods wrap a SurfaceTexture in a
 * Surface and forward the same three events.
 */
package com.xiaomi.videocomponent.videoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.xiaomi.videocomponent.framework.utils.AsyncTaskUtils;

public class SurfaceNoMatrixRenderView extends SurfaceView implements TextureView.SurfaceTextureListener, IRenderView, ITransformView {

    /**
     * Rebuilt on every onMeasure: a scale about the parent's center that turns the parent-sized
     * rect into the content size computed by MeasureHelper.
     */
    public Matrix mBaseMatrix = new Matrix();

    /**
     * Applied after mBaseMatrix in getDisplayMatrix. It starts as identity, so with no update the
     * display rect equals the base rect.
     */
    public Matrix mSuppMatrix = new Matrix();

    public IRenderCallback mRenderCallback;

    public SurfaceHolder mSurfaceHolder;

    public MeasureHelper mMeasureHelper;

    /**
     * Taken from the latest measure specs. getViewRect builds its rect from these fields, so every
     * rect is empty until the first onMeasure.
     */
    public int mParentWidth;

    public int mParentHeight;

    public OnUpdateListener mOnUpdateListener;
    /**
     * Passed unchanged as the third argument of MeasureHelper.doMeasure on each measure pass.
     */
    public boolean setSurfaceViewTransparent;
    public boolean mIsHCineLook;

    public boolean mIsHDRVideo;

    public SurfaceNoMatrixRenderView(Context context) {
        this(context, null);
    }

    public SurfaceNoMatrixRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceNoMatrixRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setHdrVideoFlag(boolean isHdrVideo) {
        mIsHDRVideo = isHdrVideo;
    }

    public void setHCineLookVideoFlag(boolean isHCineLook) {
        this.mIsHCineLook = isHCineLook;
    }

    /**
     * The object handed to IRenderCallback. It carries the current Surface and the system holder;
     * surfaceDestroyed clears both so the holder keeps no stale references.
     */
    public static class SurfaceHolder implements ISurfaceHolder {
        public Surface mSurface;
        public android.view.SurfaceHolder mSystemHolder;

        private SurfaceHolder() {
        }

        /**
         * Wraps a non-null texture in a new Surface. A null texture only drops the reference; it
         * does not release the previous Surface.
         */
        public final void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            if (surfaceTexture == null) {
                mSurface = null;
            } else {
                mSurface = new Surface(surfaceTexture);
            }
        }

        public final void setHolder(android.view.SurfaceHolder holder) {
            mSystemHolder = holder;
        }

        public final void setSurface(Surface surface) {
            mSurface = surface;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public void setFixSize(int videoWidth, int videoHeight) {
            if (mSystemHolder != null) {
                mSystemHolder.setFixedSize(videoWidth, videoHeight);
            }
        }
    }

    public final void initView() {
        mSurfaceHolder = new SurfaceHolder();
        android.view.SurfaceHolder.Callback surfaceCallback = new android.view.SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(android.view.SurfaceHolder holder) {
                // Both are stored before the callback runs, so the receiver can read the Surface
                // and call setFixSize right away.
                mSurfaceHolder.setSurface(holder.getSurface());
                mSurfaceHolder.setHolder(holder);
                if (mRenderCallback != null) {
                    mRenderCallback.onSurfaceCreated(mSurfaceHolder);
                }
                AsyncTaskUtils.runOnUIHandler(() -> {
                });
            }

            @Override
            public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
                if (mRenderCallback != null) {
                    // The format argument is not forwarded; receivers always get 0 here.
                    mRenderCallback.onSurfaceChanged(mSurfaceHolder, 0, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(android.view.SurfaceHolder holder) {
                // The callback runs first, while the holder still returns the Surface; the
                // references are cleared only after it returns.
                if (mRenderCallback != null) {
                    mRenderCallback.onSurfaceDestroyed(mSurfaceHolder);
                }
                mSurfaceHolder.setSurfaceTexture(null);
                mSurfaceHolder.setSurface(null);
                mSurfaceHolder.setHolder(null);
                AsyncTaskUtils.runOnUIHandler(() -> {
                });
            }
        };
        getHolder().addCallback(surfaceCallback);
        mMeasureHelper = new MeasureHelper();
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        this.mRenderCallback = callback;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored, so the previous video size and layout remain in effect.
        if (width > 0 && height > 0) {
            mMeasureHelper.setVideoSize(width, height);
            requestLayout();
        }
    }

    public void setAspectRatio(int aspectRatio) {
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void updateSuppMatrix(Matrix matrix) {
        // Copies the values, so later changes to the caller's matrix do nothing until this method
        // is called again. requestLayout makes onMeasure recompute the size and translation.
        mSuppMatrix.set(matrix);
        requestLayout();
    }

    public Matrix getSuppMatrix() {
        // Returns a copy, so callers cannot change the internal matrix without going through
        // updateSuppMatrix.
        return new Matrix(mSuppMatrix);
    }

    @Override
    public View asView() {
        return this;
    }

    public RectF getViewRect() {
        return new RectF(0, 0, mParentWidth, mParentHeight);
    }

    @Override
    public RectF getBaseRect() {
        RectF rect = new RectF();
        rect.setEmpty();
        // Maps the parent rect through the base matrix only, giving the fitted content rect
        // centered on the parent's center.
        mBaseMatrix.mapRect(rect, getViewRect());
        return rect;
    }

    @Override
    public RectF getDisplayRect() {
        return getDisplayRect(mSuppMatrix);
    }

    public RectF getDisplayRect(Matrix suppMatrix) {
        RectF rect = new RectF();
        rect.setEmpty();
        // Same as getBaseRect but with suppMatrix applied as well. Callers can pass a candidate
        // matrix to preview the resulting rect before committing it.
        getDisplayMatrix(suppMatrix).mapRect(rect, getViewRect());
        return rect;
    }

    @Override
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.mOnUpdateListener = onUpdateListener;
    }

    public final Matrix getDisplayMatrix(Matrix suppMatrix) {
        // The copy keeps postConcat from changing mBaseMatrix. With postConcat, suppMatrix acts on
        // points the base matrix has already mapped.
        Matrix resultMatrix = new Matrix(mBaseMatrix);
        if (suppMatrix != null) {
            resultMatrix.postConcat(suppMatrix);
        }
        return resultMatrix;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
        mParentHeight = MeasureSpec.getSize(heightMeasureSpec);
        mMeasureHelper.doMeasure(mParentWidth, mParentHeight, setSurfaceViewTransparent);
        int contentWidth = mMeasureHelper.getMeasuredWidth();
        int contentHeight = mMeasureHelper.getMeasuredHeight();
        // Ratios of content size to parent size. Applying them about the parent center yields a
        // rect of exactly the content size.
        float fitScaleX = contentWidth * 1f / mParentWidth;
        float fitScaleY = contentHeight * 1f / mParentHeight;
        float wrapContentTransX = mParentWidth * 1f / 2;
        float wrapContentTransY = mParentHeight * 1f / 2;
        mBaseMatrix.setScale(fitScaleX, fitScaleY, wrapContentTransX, wrapContentTransY);

        RectF displayRect = getDisplayRect();
        RectF viewRect = getViewRect();
        // Size comes from the display rect. The translation moves the view's center from the
        // parent center to the display rect's center.
        setMeasuredDimension((int) displayRect.width(), (int) displayRect.height());
        setTranslationX(displayRect.centerX() - viewRect.centerX());
        setTranslationY(displayRect.centerY() - viewRect.centerY());

        // Called on every measure pass with fresh rects. The supp matrix itself is passed, not a
        // copy.
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(getViewRect(), getBaseRect(), getDisplayRect(), mSuppMatrix);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Used only when a TextureView has registered this view as its listener; sizing still goes
        // through onMeasure.
        mSurfaceHolder.setSurfaceTexture(surface);
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceCreated(mSurfaceHolder);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceChanged(mSurfaceHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells TextureView it may release the SurfaceTexture, so nothing should be
        // drawn to it afterwards.
        mSurfaceHolder.setSurfaceTexture(null);
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceDestroyed(mSurfaceHolder);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
