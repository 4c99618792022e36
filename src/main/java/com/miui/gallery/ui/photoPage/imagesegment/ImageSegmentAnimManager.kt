/*
 * Holds three animated values: background alpha, outline scale and outline alpha. Each setter
 * stores its value and invalidates animView so the view redraws with it. animView must be assigned
 * before any setter runs, otherwise the lateinit access throws.
 */
package com.miui.gallery.ui.photoPage.imagesegment

import androidx.annotation.Keep

import com.miui.gallery.ui.photoPage.imagesegment.view.SegmentAnimView

class ImageSegmentAnimManager {

    lateinit var animView: SegmentAnimView

    //背景填充的透明度变化
    private var mBackgroundAlpha = 0f

    //描边的尺寸渐变
    private var mPathScale = 0f

    //描边透明度渐变
    private var mStrokeAlpha = 0f

    @Keep
    private fun setBackgroundAlpha(alpha: Float) {
        mBackgroundAlpha = alpha
        animView.invalidate()
    }

    @Keep
    private fun getBackgroundAlpha(): Float {
        return mBackgroundAlpha
    }

    @Keep
    fun setPathScale(scale: Float) {
        mPathScale = scale
        animView.invalidate()
    }

    @Keep
    fun getPathScale(): Float {
        return mPathScale
    }

    @Keep
    fun setStrokeAlpha(alpha: Float) {
        mStrokeAlpha = alpha
        animView.invalidate()
    }

    @Keep
    fun getStrokeAlpha(): Float {
        return mStrokeAlpha
    }

    companion object {

    }
}
