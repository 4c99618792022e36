/*
 * Draws a blurred circular shadow whose colour, blur style, offsets and radius come from a
 * ShadowMaskConfig, with dp values converted to pixels. The values are computed once at
 * construction using the context's display density. After a density change or a config edit, call
 * refreshShadowValues again to update the pixel values and the mask filter.
 */
package com.miui.gallery.pinned.help

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

import miuix.core.util.MiuixUIUtils

open class PinnedBlurMaskHelper(context: Context, mShadowMaskConfig: ShadowMaskConfig) {

    private val mContext: Context = context;
    private var mShadowMaskConfig: ShadowMaskConfig? = mShadowMaskConfig;
    private val mShadowPaint: Paint = Paint()
    private var mBlurMaskFilter: BlurMaskFilter? = null
    private var mOffsetXPx = 0f
    private var mOffsetYPx = 0f
    private var mBlurRadiusPx = 0f
    private var mShadowColor: Int = 0

    init {
        mShadowPaint.isAntiAlias = true;
        mShadowPaint.style = Paint.Style.FILL;
        refreshShadowValues(context.resources.displayMetrics.density)
    }

    fun drawShadow(canvas: Canvas, height: Int) {
        // The circle is centred at (x offset, height) with the blur radius as its radius, so the
        // blur spreads around that point.
        canvas.drawCircle(mOffsetXPx, height.toFloat(), mBlurRadiusPx, mShadowPaint)
    }

    fun refreshShadowValues(density: Float) {
        val shadowMaskConfig = mShadowMaskConfig
        // With no config, the colour becomes 0 while the pixel values and the mask filter keep
        // what they last held.
        mShadowColor = shadowMaskConfig?.getShadowColor() ?: 0
        mShadowPaint.color = mShadowColor
        if (shadowMaskConfig != null) {
            mOffsetXPx = MiuixUIUtils.dp2px(density, shadowMaskConfig.getOffXDp())
            mOffsetYPx = MiuixUIUtils.dp2px(density, shadowMaskConfig.getOffYDp())
            mBlurRadiusPx = MiuixUIUtils.dp2px(density, shadowMaskConfig.getBlurRadiusDp())
            mBlurMaskFilter =
                BlurMaskFilter(mBlurRadiusPx, shadowMaskConfig.getBlurStyle())
            mShadowPaint.setMaskFilter(mBlurMaskFilter)
        }
    }

}
