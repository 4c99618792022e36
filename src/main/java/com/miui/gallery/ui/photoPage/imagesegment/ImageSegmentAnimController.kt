/*
 * Runs an outline animation over a photo. setPointData keeps the PhotoView and crop bitmap and
 * creates a SegmentGLTextureView on first need. showOutlineAnim attaches that view sized to the
 * photo's base display rect, hands it a scale-and-translate matrix, then starts a 0→1
 * ValueAnimator. Each animator update goes through setProgress to the renderer, the host view's
 * redraw and the GL view's alpha, while draw dims the rect from setBackgroundRectF by the same
 * progress. setPointData must come first, and release ends the animator and drops the GL view and
 * bitmap.
 */
package com.miui.gallery.ui.photoPage.imagesegment

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.widget.FrameLayout

import androidx.annotation.Keep

import com.github.chrisbanes.photoview.PhotoView
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean
import com.miui.gallery.ui.photoPage.imagesegment.gl.program.PhotoImageRenderer
import com.miui.gallery.ui.photoPage.imagesegment.gl.view.SegmentGLTextureView
import com.miui.gallery.ui.photoPage.imagesegment.view.SegmentAnimView
import com.miui.gallery.util.MatrixUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.logger.DefaultLogger

import kotlin.math.max
import kotlin.math.min

import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig

class ImageSegmentAnimController(val animView: SegmentAnimView) {

    companion object {
        private const val TAG: String = "ImageAnimController"

        /**
         * Length in milliseconds of one 0→1 progress run.
         */
        private const val ANIMATION_DURATION: Long = 1400
    }

    /**
     * Created only when setPointData receives a new non-null bitmap; set to null again by release.
     */
    private var mGLView: SegmentGLTextureView? = null

    /**
     * Compared by reference in setPointData, so the GL view gets new data only when a different
     * bitmap object arrives.
     */
    private var mCropBitmap: Bitmap? = null

    private var mPhotoView: PhotoView? = null

    //动画进度
    private var mProgress = 0f

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mRectF = RectF()

    private var mValueAnimator: ValueAnimator? = null

    private var mFolme: IStateStyle = Folme.useValue(this)

    private val mAnimConfig = AnimConfig().setEase(1, 600f)

    private val mMatrix = Matrix()

    fun setPointData(photoView: PhotoView?, pointBean: PointBean, cropBitmap: Bitmap?) {
        val cropWidth = cropBitmap?.width
        val cropHeight = cropBitmap?.height
        val size = pointBean.size
        val pointWidth = size.width
        val pointHeight = size.height
        DefaultLogger.w(TAG, "setPointData cropWidth: $cropWidth, cropHeight: $cropHeight \t pointSize: $pointWidth, $pointHeight")
        this.mPhotoView = photoView
        // A null bitmap leaves the GL view untouched but still clears mCropBitmap below, which
        // then skips the matrix step in showOutlineAnim.
        if (cropBitmap != null && cropBitmap != mCropBitmap) {
            if (mGLView == null) {
                mGLView = SegmentGLTextureView(animView.context)
            }
            mGLView?.setCropBitmap(cropBitmap)
            mGLView?.setPointBean(pointBean)
        }
        this.mCropBitmap = cropBitmap
    }

    fun setBackgroundRectF(rectF: RectF) {
        DefaultLogger.d(TAG, "setBackgroundRectF: $rectF")
        mRectF.set(rectF)
    }

    fun showOutlineAnim(matrix: Matrix?) {
        DefaultLogger.d(TAG, "showOutlineAnim matrix: $matrix")
        // The parent check stops the GL view from being added twice; removeAllViews clears any
        // other children of animView first.
        if (mGLView != null && mGLView?.parent == null && mPhotoView != null) {
            animView.removeAllViews()
            val width = mPhotoView!!.baseDisplayRect.width().toInt()
            val height = mPhotoView!!.baseDisplayRect.height().toInt()
            DefaultLogger.w(TAG, "showOutlineAnim width: $width, height: $height")
            val lp = FrameLayout.LayoutParams(width, height)
            // Mirrors the horizontal alignment for right-to-left layouts.
            if (ScreenUtils.isRtl(animView.context)) {
                lp.gravity = Gravity.END or Gravity.CENTER_HORIZONTAL
            } else {
                lp.gravity = Gravity.START or Gravity.CENTER_HORIZONTAL
            }
            animView.addView(mGLView!!, lp)
        }

        // The matrix argument only gates this block; the values come from the PhotoView's current
        // scale and its display-matrix translation.
        if (matrix != null && mPhotoView != null && mCropBitmap != null) {
            mMatrix.reset()
            val translate = MatrixUtil.getTranslate(mPhotoView!!.displayMatrix)
            mMatrix.postScale(mPhotoView!!.scale, mPhotoView!!.scale)
            mMatrix.postTranslate(translate[0], translate[1])
            mGLView?.animationMatrix = (mMatrix)
        }
        // Starting at 0 keeps the GL view at alpha 0 until the animator moves the progress past
        // the threshold.
        setProgress(0f)
        mGLView?.startDoFrame()
        startAnimator()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // Posting waits for the PhotoView's next layout pass, so baseDisplayRect reflects the new
        // configuration before the GL view is resized.
        mPhotoView?.post {
            if (mPhotoView?.baseDisplayRect != null && mGLView != null && mGLView?.parent != null) {
                val greyLayoutParams = mGLView!!.layoutParams
                val width = mPhotoView!!.baseDisplayRect.width().toInt()
                val height = mPhotoView!!.baseDisplayRect.height().toInt()
                greyLayoutParams.width = width
                greyLayoutParams.height = height
                DefaultLogger.w(TAG, "onConfigurationChanged width: $width, height: $height")
                mGLView!!.layoutParams = greyLayoutParams
            }
        }
    }

    @Keep
    fun setProgress(progress: Float) {
        // Clamps to [0, 1], so 1.2 becomes 1 and -0.3 becomes 0.
        mProgress = min(max(progress, 0f), 1f)
        getRender()?.progressAnim = mProgress
        animView.invalidate()
        mGLView?.let {
            // The view stays invisible until progress passes 0.05, about the first 70 ms of the
            // 1400 ms run.
            it.alpha = if (mProgress <= 0.05f) 0f else 1f
        }
    }
    @Keep
    fun getProgress(): Float {
        return mProgress
    }

    /**
     * Null when there is no GL view or its renderer is null.
     */
    fun getRender(): PhotoImageRenderer? {
        return (mGLView?.miRenderer as PhotoImageRenderer?)?.let {
            it
        }
    }

    fun stopOutlineAnim() {
        mGLView?.stopDoFrame()
        stopAnimator()
    }

    fun release() {
        DefaultLogger.d(TAG, "release")
        // end() jumps to the final value and fires the listener once more before the listeners are
        // removed.
        mValueAnimator?.end()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator = null
        mGLView?.stopDoFrame()
        if (mGLView?.parent != null) {
            animView.removeAllViews()
        }
        mGLView = null
        mCropBitmap = null
    }

    fun draw(canvas: Canvas?) {
        if (canvas == null || getRender() == null) {
            return
        }
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.FILL
        // Opacity is progress × 2 capped at 0.4. Progress 0.1 gives 0.2 (alpha 51), and from
        // progress 0.2 on it stays at 0.4 (alpha 102).
        mPaint.alpha = (255 * min(mProgress / 2.0f * 4.0f, 0.4f)).toInt()
        canvas.drawRect(mRectF, mPaint)
    }

    fun startAnimator() {
        // Built once and reused; each start() replays from 0.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = ANIMATION_DURATION
                addUpdateListener { animation ->
                    setProgress(animation.animatedValue as Float)
                }
            }
        }
        mValueAnimator?.start()
    }

    fun stopAnimator() {
        // end() pushes progress to 1 through the listener, so it is reset to 0 afterwards.
        mValueAnimator?.end()
        setProgress(0f)
    }

    fun stopParticleAnim() {}

}
