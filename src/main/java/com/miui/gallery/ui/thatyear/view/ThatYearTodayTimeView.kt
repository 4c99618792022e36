/*
 * Draws a rounded container that, when the system blur effect is on and the lite strategy is not,
 * has a transparent background with MIUI background blur, and otherwise a solid color from
 * resources. The BlurableWidget overrides forward to a MiuiBlurUiHelper created in
 * onFinishInflate, which asks for blend parameters through its callback.
 */
package com.miui.gallery.ui.thatyear.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

import com.miui.gallery.R
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.ResourceUtils

import miuix.core.util.MiuiBlurUtils
import miuix.internal.util.LiteUtils
import miuix.theme.token.BlurToken
import miuix.view.BlurableWidget
import miuix.view.MiuiBlurUiHelper

class ThatYearTodayTimeView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), BlurableWidget {
    private val mRadius =
        DimensionUtils.getDimensionPixelSize(R.dimen.today_of_year_time_text_view_radius).toFloat()

    override fun onFinishInflate() {
        super.onFinishInflate()
        mBlurHelper = MiuiBlurUiHelper(context, this, false,
            object : MiuiBlurUiHelper.BlurStateCallback {
                override fun onBlurApplyStateChanged(applied: Boolean) {}

                override fun onBlurEnableStateChanged(enable: Boolean) {}

                override fun onCreateBlurParams(helper: MiuiBlurUiHelper?) {
                    val blendColor = BlurToken.BlendColor.Dark.EXTRA_LIGHT
                    val blendMode = BlurToken.BlendMode.Dark.DEFAULT
                    // Blend colors are derived from the current background, so they follow the
                    // drawable set further down.
                    val blendColors: IntArray = MiuiBlurUiHelper.getFinalBlendColorForViewByBackgroundColor(
                        this@ThatYearTodayTimeView.context,
                        getBackground(), blendColor, blendMode
                    )

                    helper?.setBlurParams(blendColors, blendMode, 0x42)
                }
            }
        )
        val drawable = GradientDrawable()
        // Eight values, an x and a y radius for each of the four corners, all equal.
        drawable.cornerRadii = floatArrayOf(
            mRadius, mRadius,
            mRadius, mRadius,
            mRadius, mRadius,
            mRadius, mRadius
        )
        if (MiuiBlurUtils.isEffectEnable(context) && !LiteUtils.isCommonLiteStrategy()) {
            // The transparent fill lets the blur show through the rounded shape.
            drawable.color = ColorStateList.valueOf(Color.TRANSPARENT)
            background = drawable
            setSupportBlur(true)
            setEnableBlur(true)
        } else {
            drawable.color = ColorStateList.valueOf(
                ResourceUtils.getColor(R.color.today_of_year_day_time_bg_color)
            )
            background = drawable
        }
    }

    /**
     * Null until onFinishInflate, so blur calls made before inflation do nothing.
     */
    private var mBlurHelper: MiuiBlurUiHelper? = null

    override fun setSupportBlur(enable: Boolean) {
        mBlurHelper?.setSupportBlur(enable)
    }

    override fun setEnableBlur(enable: Boolean) {
        mBlurHelper?.setEnableBlur(enable)
        // Whatever enable is, the blur is then applied at once.
        applyBlur(true)
    }

    override fun applyBlur(apply: Boolean) {
        mBlurHelper?.applyBlur(apply)
    }
}
