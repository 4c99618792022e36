/*
 * Holds shadow parameters: blur style, colour, and blur radius and offsets in dp. Each setter
 * returns the same instance, so settings can be chained in one expression. Defaults are NORMAL
 * blur, colour 0 and zero for every dimension. PinnedBlurMaskHelper reads these values only when
 * it refreshes, so later edits take effect at its next refresh.
 */
package com.miui.gallery.pinned.help

import android.graphics.BlurMaskFilter

class ShadowMaskConfig {
    private var mBlurStyle: BlurMaskFilter.Blur = BlurMaskFilter.Blur.NORMAL
    /**
     * This is a packed colour int, copied straight into the Paint colour by the helper.
     */
    private var mShadowColor: Int = 0
    /**
     * Values in dp, converted to pixels by the helper using the display density.
     */
    private var mBlurRadiusDp: Float = 0F
    private var mOffsetXDp: Float = 0F
    private var mOffsetYDp: Float = 0F

    fun setOffXDp(offXDp: Float): ShadowMaskConfig {
        this.mOffsetXDp = offXDp
        return this
    }

    fun setOffYDp(offYDp: Float): ShadowMaskConfig {
        this.mOffsetYDp = offYDp
        return this
    }

    fun setBlurRadiusDp(blurRadiusDp: Float): ShadowMaskConfig {
        this.mBlurRadiusDp = blurRadiusDp;
        return this
    }

    fun setBlurStyle(blurStyle: BlurMaskFilter.Blur): ShadowMaskConfig {
        this.mBlurStyle = blurStyle;
        return this
    }

    fun setShadowColor(shadowColor: Int): ShadowMaskConfig {
        this.mShadowColor = shadowColor;
        return this
    }

    fun getBlurStyle(): BlurMaskFilter.Blur {
        return mBlurStyle
    }

    fun getBlurRadiusDp(): Float {
        return mBlurRadiusDp
    }

    fun getOffXDp(): Float {
        return mOffsetXDp
    }

    fun getOffYDp(): Float {
        return mOffsetYDp
    }

    fun getShadowColor(): Int {
        return mShadowColor
    }
}
