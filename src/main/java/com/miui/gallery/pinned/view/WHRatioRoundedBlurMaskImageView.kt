/*
 * Draws a rounded image and, when a helper is set, a blur-mask shadow over it, using the view's
 * bottom edge.
 */
package com.miui.gallery.pinned.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.miui.gallery.pinned.help.PinnedBlurMaskHelper
import com.miui.gallery.widget.WHRatioRoundedImageView

class WHRatioRoundedBlurMaskImageView : WHRatioRoundedImageView {
    @JvmField
    var mPinnedBlurMaskHelper : PinnedBlurMaskHelper? = null
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    /**
     * Invalidating makes the next draw use the new helper, or drop the shadow when it is null.
     */
    fun setBlurMaskHelper(blurMaskHelper: PinnedBlurMaskHelper?) {
        mPinnedBlurMaskHelper = blurMaskHelper
        invalidate()
    }
    public override fun onDraw(canvas: Canvas) {
        checkAndSetBitmap();
        super.onDraw(canvas)
        mPinnedBlurMaskHelper?.drawShadow(canvas,bottom)
    }
    fun clearHelper(){
        mPinnedBlurMaskHelper = null;
    }
}
