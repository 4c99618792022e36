/*
 * A TextView that can blur the view behind it and blend colors into its text through MiuiBlurUtils
 * and MiuiBlurUiHelper, and that can optionally shrink each line's font metrics to the glyph
 * bounds. updateBlender stores the blend modes, clears any existing blur and then calls
 * enableBlur. updateBlenderColor later reuses those stored modes with new colors. Whenever blur is
 * unsupported or disabled, the text falls back to defaultColor. The excludeFontPadding flag only
 * affects text set after it changes, because setText is where the metric span is attached.
 */
package com.miui.gallery.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import miuix.core.util.MiuiBlurUtils
import miuix.view.MiuiBlurUiHelper

class BlendTextView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) :
    TextView(context, attrs, defStyleAttr, defStyleRes) {

    constructor(context: Context) : this(context, null, 0, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Set only by updateBlender and null until then. updateBlenderColor pairs blendColor[i] with
     * this array's element i, so this array must be at least as long as any color array passed
     * later.
     */
    private var currentBlendMode: IntArray? = null
    /**
     * Setting true also turns off the TextView's own font padding. Setting false leaves that
     * setting as it was. Neither value rewraps text that is already shown.
     */
    var excludeFontPadding: Boolean = false
        set(value) {
            field = value
            if (value) setIncludeFontPadding(false)
        }
    /**
     * Used by updateTextColor(null) and resetTextColor; stays black until setDefaultColor is
     * called.
     */
    private var defaultColor = Color.BLACK

    fun updateBlender(blurRadius: Int, blendColor: IntArray, blendMode: IntArray) {
        currentBlendMode = blendMode
        // Clears the blur on both the parent and this view, plus the blend config, before
        // enableBlur sets them again.
        clearBlender()
        enableBlur(true, blurRadius, blendColor, blendMode)
    }

    fun updateBlenderColor(blendColor: IntArray) {
        // The old blend config is dropped first, then each color is re-added in index order with
        // its stored mode. With no stored modes, the config is only cleared.
        MiuiBlurUtils.clearBackgroundBlendConfig(this)
        currentBlendMode?.let {
            for (i in blendColor.indices) {
                MiuiBlurUtils.addBackgroundBlenderColor(this, blendColor[i], it[i])
            }
        }
    }

    fun clearBlender() {
        // The parent is cast to View because enableBlur puts the background blur on the parent,
        // not on this view.
        parent?.let { MiuiBlurUtils.clearBackgroundBlur(it as View) }
        MiuiBlurUtils.clearBackgroundBlur(this)
        MiuiBlurUtils.clearBackgroundBlendConfig(this)
    }

    /**
     * If blur is unsupported at all, only the text color is reset. If the effect is disabled for
     * this context, the blur is also cleared. When enable is false, blendColor and blendMode are
     * ignored.
     */
    fun enableBlur(enable: Boolean, blurRadius: Int, blendColor: IntArray, blendMode: IntArray) {
        if (!MiuiBlurUtils.isEnable()) {
            resetTextColor()
            DefaultLogger.e(TAG, "enableBlur -- error, Not support blur")
            return
        }
        if (!MiuiBlurUtils.isEffectEnable(context)) {
            clearBlender()
            resetTextColor()
            DefaultLogger.e(TAG, "enableBlur -- error, Effect not enable")
            return
        }
        if (enable) {
            parent?.let {
                MiuiBlurUtils.setBackgroundBlur(it as View, blurRadius)
                // The parent gets the blur radius with blur mode 0, and then text blending is
                // switched on for this view with the given colors and modes.
                MiuiBlurUtils.setViewBlurMode(it as View, 0)
            }
            MiuiBlurUiHelper.enableTextBlur(this, true, blendColor, blendMode)
        } else {
            clearBlender()
            resetTextColor()
        }
    }

    fun setDefaultColor(defaultColor: Int) {
        this.defaultColor = defaultColor
    }

    fun updateTextColor(color: Int?) {
        setTextColor((color ?: defaultColor))
    }

    fun resetTextColor() {
        // If setting defaultColor throws, black is used instead.
        try {
            setTextColor(defaultColor)
        } catch (e: Exception) {
            setTextColor(Color.BLACK)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The TextView constructor can call this before the property initializers run. At that
        // point the field still holds false, so text from XML passes through unwrapped.
        super.setText(if (excludeFontPadding) getCustomText(text) else text, type)
    }

    /**
     * Returns a copy of text with one LineHeightSpan over its whole length, or null for null
     * input. The span rewrites each line's ascent and descent before layout uses them.
     */
    fun getCustomText(text: CharSequence?): SpannableStringBuilder? {
        if (text == null) return null
        val spannableStringBuilder = SpannableStringBuilder(text)
        spannableStringBuilder.setSpan(object : LineHeightSpan {
            override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
                val bounds = Rect()
                // Measures glyph bounds over the whole text with the view's paint, so every line
                // is sized from the same bounds.
                paint.getTextBounds(text.toString(), 0, text.length, bounds)
                val space = fm.descent - fm.ascent
                // The height to keep is whichever is larger: the text size or the measured glyph
                // height.
                val usedHeight = max(textSize.toInt(), bounds.bottom - bounds.top)
                val topDiff = abs(fm.ascent - bounds.top)
                val bottomDiff = fm.descent - bounds.bottom
                // topDiff is the gap between the font ascent and the glyph top. bottomDiff is the
                // gap between the glyph bottom and the descent. The smaller gap limits how much
                // can be trimmed evenly.
                val fontPaddingDiff = min(topDiff, bottomDiff)
                val extraHeight = (space - usedHeight) / 2
                // Example: ascent -30, descent 8, textSize 28, glyph bounds -22..6. That gives
                // space 38, usedHeight 28, extraHeight 5, topDiff 8, bottomDiff 2. Since 5 is not
                // below 2, the else branch runs. If extraHeight were 1, the line would become
                // -29..7.
                if (extraHeight < fontPaddingDiff) {
                    fm.ascent = fm.ascent + extraHeight
                    fm.descent = fm.descent - extraHeight
                } else {
                    // The line is anchored to the glyph edge on the side with the smaller gap and
                    // spans usedHeight from there. In the example, bottomDiff is smaller, so
                    // descent becomes 6 and ascent becomes -22.
                    if (topDiff < bottomDiff) {
                        fm.ascent = bounds.top
                        fm.descent = fm.ascent + usedHeight
                    } else {
                        fm.descent = bounds.bottom
                        fm.ascent = fm.descent - usedHeight
                    }
                }
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableStringBuilder
    }

    companion object {
        private const val TAG = "BlendTextView"
    }
}
