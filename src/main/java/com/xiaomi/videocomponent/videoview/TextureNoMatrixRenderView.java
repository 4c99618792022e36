/*
 * Plays video on a TextureView that registers itself as its own SurfaceTextureListener. The nested
 * holder wraps each SurfaceTexture in a Surface, and available, size-changed and destroyed events
 * are forwarded to the IRenderCallback. Sizing works through deferred layout: setters store the
 * video size, aspect ratio or supplementary matrix and request a layout. onMeasure then scales the
 * parent rect to the MeasureHelper result, combines it with the supplementary matrix, sets the
 * measured size and translation from the resulting display rect, and notifies the update listener.
 */
package com.xiaomi.videocomponent.videoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.xiaomi.videocomponent.framework.utils.VideoLogUtils;

public class TextureNoMatrixRenderView extends TextureView implements TextureView.SurfaceTextureListener, IRenderView, ITransformView {

    public static String TAG = "TextureNoMatrixRenderView";
    public Matrix mBaseMatrix = new Matrix();

    public Matrix mSuppMatrix = new Matrix();

    public TextureNoMatrixRenderView.IRenderCallback mRenderCallback;

    public TextureNoMatrixRenderView.SurfaceHolder mSurfaceHolder;

    public MeasureHelper mMeasureHelper;

    public int mParentWidth;

    public int mParentHeight;

    public ITransformView.OnUpdateListener mOnUpdateListener;

    public TextureNoMatrixRenderView(Context context) {
        this(context, null);
    }

    public TextureNoMatrixRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureNoMatrixRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Exposes only the Surface. There is no system holder, so the fixed-size request has nothing
     * to act on.
     */
    public static class SurfaceHolder implements IRenderView.ISurfaceHolder {

        public Surface mSurface;

        private SurfaceHolder() {
        }

        /**
         * On null, the current Surface is released before the reference is dropped. A new texture
         * replaces the reference with a fresh Surface.
         */
        private void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            if (surfaceTexture == null) {
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = null;
            } else {
                mSurface = new Surface(surfaceTexture);
            }
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public void setFixSize(int videoWidth, int videoHeight) {
        }
    }

    private void initView() {
        mSurfaceHolder = new TextureNoMatrixRenderView.SurfaceHolder();
        // Texture events reach this view only because of this registration; the holder stays empty
        // until onSurfaceTextureAvailable.
        setSurfaceTextureListener(this);

        mMeasureHelper = new MeasureHelper();
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        this.mRenderCallback = callback;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // A zero or negative dimension leaves the MeasureHelper state and layout unchanged.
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
        // Values are copied, and requestLayout makes the new matrix affect the measured size and
        // translation.
        mSuppMatrix.set(matrix);
        requestLayout();
    }

    public Matrix getSuppMatrix() {
        return new Matrix(mSuppMatrix);
    }

    @Override
    public View asView() {
        return this;
    }

    public RectF getViewRect() {
        // Origin-anchored rect of the last measured parent size; it is 0x0 before any measure.
        return new RectF(0, 0, mParentWidth, mParentHeight);
    }

    @Override
    public RectF getBaseRect() {
        RectF rect = new RectF();
        rect.setEmpty();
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
        getDisplayMatrix(suppMatrix).mapRect(rect, getViewRect());
        return rect;
    }

    @Override
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.mOnUpdateListener = onUpdateListener;
    }

    private Matrix getDisplayMatrix(Matrix suppMatrix) {
        // postConcat applies suppMatrix after the fit scale, so translations in suppMatrix are in
        // parent coordinates.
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
        // Unlike the SurfaceView variant, the third argument is always false here.
        mMeasureHelper.doMeasure(mParentWidth, mParentHeight, false);
        int contentWidth = mMeasureHelper.getMeasuredWidth();
        int contentHeight = mMeasureHelper.getMeasuredHeight();
        float fitScaleX = contentWidth * 1f / mParentWidth;
        float fitScaleY = contentHeight * 1f / mParentHeight;
        float wrapContentTransX = mParentWidth * 1f / 2;
        float wrapContentTransY = mParentHeight * 1f / 2;
        mBaseMatrix.setScale(fitScaleX, fitScaleY, wrapContentTransX, wrapContentTransY);

        RectF displayRect = getDisplayRect();
        RectF viewRect = getViewRect();
        // The casts truncate fractional sizes. The translation then centers the view on the
        // display rect.
        setMeasuredDimension((int) displayRect.width(), (int) displayRect.height());
        setTranslationX(displayRect.centerX() - viewRect.centerX());
        setTranslationY(displayRect.centerY() - viewRect.centerY());

        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(getViewRect(), getBaseRect(), getDisplayRect(), mSuppMatrix);
        }
    }

    //-----------------start TextureViewSurfaceTextureListener------------------------------//
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceHolder.setSurfaceTexture(surface);
        VideoLogUtils.d(TAG, "onSurfaceTextureAvailable : " + width + " -- " + height);
        // A non-positive size triggers another measure pass, so the view's size is recomputed.
        if (width <= 0 || height <= 0) {
            requestLayout();
        }
        if (mRenderCallback != null) {
            // The Surface is set before notifying, so the receiver sees a usable holder.
            mRenderCallback.onSurfaceCreated(mSurfaceHolder);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        VideoLogUtils.d(TAG, "onSurfaceTextureSizeChanged : " + width + " -- " + height);
        if (mRenderCallback != null) {
            // The format value is always sent as 0.
            mRenderCallback.onSurfaceChanged(mSurfaceHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        VideoLogUtils.d(TAG, "onSurfaceTextureDestroyed : ");
        // The Surface is released and nulled before the callback, so the receiver's holder already
        // returns null from getSurface.
        mSurfaceHolder.setSurfaceTexture(null);
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceDestroyed(mSurfaceHolder);
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    //-----------------end TextureViewSurfaceTextureListener------------------------------//

}
