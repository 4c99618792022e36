/*
 * Lets the user pick an HSL lightness for a base color. Progress maps to lightness as progress /
 * max, and the track is drawn as a black to palette color to white gradient.
 * setPrimaryColorAndLightness stores the position before recoloring, because the gradient's middle
 * stop comes from the WidgetFontColorEnum entry at that index. Each progress change rebuilds a
 * color from the primary color's hue and saturation plus the new lightness, then reports it to the
 * listener with fromUser passed as isManual.
 */
package com.miui.gallery.gallerywidget.custom.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet

import androidx.core.graphics.ColorUtils

import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract

import miuix.androidbasewidget.widget.SeekBar

/**
 * 以基础色为主色进行调色，调色板深浅会随着基础色的不同而变换
 */
class WidgetFontColorHSLSeekBar constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
): SeekBar(context, attrs, defStyleAttr) {

    private var mPrimaryColor = 0
    /**
     * Index into WidgetFontColorEnum.values(); a value outside that array's range makes
     * internalUpdatePrimaryColor throw.
     */
    private var mPosition: Int = 0
    private var mHSLLightness = 0f
    private var mColorChangeListener: ((primaryColor: Int, newLightness: Float, isManual: Boolean) -> Unit)? = null

    val primaryColor
        get() = mPrimaryColor

    val position
        get() = mPosition

    init {
        setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // For example, with max 100 and progress 30 the lightness is 0.3, so the minimum
                // gives black and the maximum gives white.
                mHSLLightness = progress.toFloat() / max
                // 更新颜色
                mColorChangeListener?.let {
                    val hslValues = FloatArray(3)
                    ColorUtils.colorToHSL(mPrimaryColor, hslValues)
                    hslValues[2] = mHSLLightness
                    // The reported color keeps mPrimaryColor's hue and saturation, not the palette
                    // enum color's, with only the lightness replaced.
                    it(ColorUtils.HSLToColor(hslValues), mHSLLightness, fromUser)
                }
            }
            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setOnColorChangeListener(listener: (primaryColor: Int, newLightness: Float, isManual: Boolean) -> Unit) {
        this.mColorChangeListener = listener
    }

    /**
     * 设置基础色和选中的亮度
     * @param primaryColor 选中的基础色
     * @param lightness    选中的颜色对应的亮度
     */
    fun setPrimaryColorAndLightness(primaryColor: Int, lightness: Float, position: Int) {
        // This must be set first, because internalUpdatePrimaryColor reads mPosition to choose the
        // gradient color.
        this.mPosition = position
        internalUpdatePrimaryColor(primaryColor)
        internalUpdateLightness(lightness)
    }

    fun internalUpdatePrimaryColor(primaryColor: Int) {
        mPrimaryColor = primaryColor
        // 渐变色盘：黑色 -> 当前色板颜色(亮度0.5) -> 白色
        if (progressDrawable is LayerDrawable) {
            val progressLayer = (progressDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.progress)
            if (progressLayer is GradientDrawable) {
                // The middle stop uses the enum's fontColor at mPosition forced to lightness 0.5,
                // not the primaryColor argument.
                val widgetFontColorEnum = IWidgetEditorContract.WidgetFontColorEnum.values()[mPosition]
                val fontColor = widgetFontColorEnum.fontColor
                // 获取色板的HSL值
                val hslValues = FloatArray(3)
                ColorUtils.colorToHSL(fontColor, hslValues)
                hslValues[2] = 0.5f
                progressLayer.setColors(intArrayOf(Color.BLACK, ColorUtils.HSLToColor(hslValues), Color.WHITE))
            }
        }
    }

    fun internalUpdateLightness(lightness: Float) {
        mHSLLightness = lightness
        // This inverts the mapping in onProgressChanged and truncates: lightness 0.305 with max
        // 100 gives progress 30. When the progress changes, the callback runs with fromUser false
        // and resets mHSLLightness to 0.3.
        setProgress((lightness * max).toInt())
    }

}
