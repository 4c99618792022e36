/*
 * Relative layout that floats on hover and can show a rounded background with a colored stroke
 * when checked. The constructor reads the corner radius and border width from attributes, styles a
 * GradientDrawable with them and wraps it in DrawableTarget. onChecked installs that drawable on
 * the first checked call and afterwards only switches its alpha.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import com.miui.gallery.R
import miuix.animation.Folme
import miuix.animation.IHoverStyle
import miuix.mgl.frame.common.CommonUtils

class BorderLayout : RelativeLayout {

    val iFolme = Folme.useAt(this)

    var radius = CommonUtils.dp2px(16f).toInt()
    var borderWidth = CommonUtils.dp2px(3f).toInt()

    private lateinit var mBackGround: GradientDrawable

    @Keep
    private val mDrawableTarget: DrawableTarget

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, miuix.visualcheck.R.styleable.BorderLayout)
        // The fallbacks 16 and 3 here are raw pixels, and they replace the dp-based initial values
        // whenever an attribute is missing.
        radius = typedArray.getDimensionPixelSize(0, 16)
        borderWidth = typedArray.getDimensionPixelOffset(1, 3)
        typedArray.recycle()
        mBackGround = ResourcesCompat.getDrawable(resources, R.drawable.ai_borderlayout_bg, context.theme) as GradientDrawable
        mBackGround.setStroke(borderWidth, Color.parseColor("#FFCE16"))
        mBackGround.cornerRadius = radius.toFloat()
        mDrawableTarget = DrawableTarget(mBackGround)

        iFolme?.hover()?.setEffect(IHoverStyle.HoverEffect.FLOATED)?.handleHoverOf(this)
    }

    fun onChecked(isChecked: Boolean) {
        // If the view already has a background, such as one from XML, the drawable is never
        // installed and only its alpha changes.
        if (background == null && isChecked) {
            mBackGround.alpha = 255
            mBackGround.cornerRadius = radius.toFloat()
            background = mBackGround
        } else {
            mBackGround.cornerRadius = radius.toFloat()
            if (!isChecked) {
                mBackGround.alpha = 0
            } else {
                mBackGround.alpha = 255
            }
        }
    }

    @Keep
    @Suppress("UNUSED")
    class DrawableTarget(private val mImg: Drawable) {
        private var alpha = 1f
        fun getAlpha(): Float {
            return alpha
        }

        /**
         * Maps an alpha from 0 to 1 onto the drawable's 0 to 255 range, truncating the result: 0.5
         * gives 127.
         */
        fun setAlpha(alpha: Float) {
            this.alpha = alpha
            mImg.setAlpha((alpha * 255).toInt())
        }
    }

    companion object
}
