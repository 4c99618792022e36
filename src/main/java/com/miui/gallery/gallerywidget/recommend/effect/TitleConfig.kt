/*
 * Describes how one widget title is drawn: text, size and unit, colour, line limits, spacing, font
 * family and alpha settings. TitleBuilder starts from fixed defaults and is edited through chained
 * setters. build() hands the builder to the constructor, which reads each value once, so later
 * builder edits never reach a config that was already built. The companion factories give one
 * preset per template, taking the text size from FontConfig for the matching TemplateType and the
 * given WidgetSize.
 */
package com.miui.gallery.gallerywidget.recommend.effect

import android.graphics.Color
import android.util.TypedValue
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.gallerywidget.recommend.template.TemplateType
import com.miui.gallery.util.ConvertUtils

/**
 * 标题配置
 *
 */
class TitleConfig(builder: TitleBuilder) {
    // 标题文本
    val text = builder.text

    // 字体大小
    var textSize = builder.textSize

    // 字体最小大小
    var minTextSize = builder.minTextSize

    // 字体大小单位
    val textSizeUnit = builder.textSizeUnit

    // 文字颜色
    val textColor = builder.textColor

    // 文字最大行数
    val maxLines = builder.maxLines

    // 行间距
    var lineSpacing = builder.lineSpacing

    // 每行最大字数
    val lineMaxLength = builder.lineMaxLength

    // 字间距
    var letterSpacing = builder.letterSpacing

    // 行间距倍率
    val spacingMult = builder.spacingMult

    // 字体
    var fontFamily = builder.fontFamily

    // 透明度，范围为0-1
    val alpha = builder.alpha

    // 是否要有透明度渐变
    val alphaGradient = builder.alphaGradient

    // 透明度渐变步长
    val alphaGradientStep = builder.alphaGradientStep

    /**
     * Two configs are equal only when they are the same class and all fourteen values match. The
     * var fields are compared with whatever values they hold at the time of the call.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TitleConfig
        if (text != other.text) return false
        if (textSize != other.textSize) return false
        if (minTextSize != other.minTextSize) return false
        if (textSizeUnit != other.textSizeUnit) return false
        if (textColor != other.textColor) return false
        if (maxLines != other.maxLines) return false
        if (lineMaxLength != other.lineMaxLength) return false
        if (lineSpacing != other.lineSpacing) return false
        if (letterSpacing != other.letterSpacing) return false
        if (spacingMult != other.spacingMult) return false
        if (fontFamily != other.fontFamily) return false
        if (alpha != other.alpha) return false
        if (alphaGradient != other.alphaGradient) return false
        if (alphaGradientStep != other.alphaGradientStep) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal configs hash alike, and the Int fields are added
     * directly. textSize, minTextSize, lineSpacing, letterSpacing and fontFamily are var, so
     * changing one changes the hash, and a config must stay unchanged while it is a key in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + textSize.hashCode()
        result = 31 * result + minTextSize.hashCode()
        result = 31 * result + textSizeUnit
        result = 31 * result + textColor.hashCode()
        result = 31 * result + maxLines
        result = 31 * result + lineMaxLength
        result = 31 * result + lineSpacing
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + spacingMult.hashCode()
        result = 31 * result + fontFamily.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + alphaGradient.hashCode()
        result = 31 * result + alphaGradientStep.hashCode()
        return result
    }

    /**
     * A bare TitleBuilder().build() yields one line of 12 sp white text with no spacing, full
     * alpha and no gradient. minTextSize, letterSpacing and spacingMult have no chained setter and
     * change only when the property is assigned, so minTextSize stays 12f even after textSize() is
     * called.
     */
    class TitleBuilder {
        var text: String = ""
        var textSize: Float = 12f
        var minTextSize: Float = 12f
        var textSizeUnit: Int = TypedValue.COMPLEX_UNIT_SP
        var textColor: Long = Color.pack(Color.WHITE)
        var maxLines: Int = 1
        var lineSpacing: Int = 0
        var lineMaxLength: Int = 0
        var letterSpacing: Float = 0f
        var spacingMult: Float = 1f
        var fontFamily: String = ""
        var alpha: Float = 1f
        var alphaGradient: Boolean = false
        var alphaGradientStep: Float = 0f

        fun text(text: String): TitleBuilder {
            this.text = text
            return this
        }

        fun textSize(textSize: Float): TitleBuilder {
            this.textSize = textSize
            return this
        }

        fun textSizeUnit(textSizeUnit: Int): TitleBuilder {
            this.textSizeUnit = textSizeUnit
            return this
        }

        fun textColor(textColor: Long): TitleBuilder {
            this.textColor = textColor
            return this
        }

        fun maxLines(maxLines: Int): TitleBuilder {
            this.maxLines = maxLines
            return this
        }

        fun lineSpacing(lineSpacing: Int): TitleBuilder {
            this.lineSpacing = lineSpacing
            return this
        }

        fun lineMaxLength(lineMaxLength: Int): TitleBuilder {
            this.lineMaxLength = lineMaxLength
            return this
        }

        fun fontFamily(fontFamily: String): TitleBuilder {
            this.fontFamily = fontFamily
            return this
        }

        fun alpha(alpha: Float): TitleBuilder {
            this.alpha = alpha
            return this
        }

        /**
         * Sets the flag and its step in one call; centerAnnual passes true and 0.25.
         */
        fun alphaGradient(alphaGradient: Boolean, alphaGradientStep: Float): TitleBuilder {
            this.alphaGradient = alphaGradient
            this.alphaGradientStep = alphaGradientStep
            return this
        }

        fun build(): TitleConfig {
            return TitleConfig(this)
        }
    }

    companion object {
        /**
         * 无数据状态标题
         */
        fun emptyStatus(text: String, widgetSize: WidgetSize): TitleConfig {
            // This is the only preset that uses pixel units; the others take
            // FontConfig.textTypedValue, so the EMPTY size returned by FontConfig is read as
            // pixels. The colour is a fixed packed ARGB literal, and maxLines keeps the default of
            // 1.
            return TitleBuilder()
                    .text(text)
                    .textSize(FontConfig.getTitleTextSize(TemplateType.EMPTY,
                            widgetSize))
                    .textSizeUnit(TypedValue.COMPLEX_UNIT_PX)
                    .textColor(Color.pack(0xFFE0EBFF.toInt()))
                    .fontFamily("miclock-qinghe-75w")
                    .build()
        }

        /**
         * Allows up to three lines with 4 dp line spacing, which ConvertUtils.dp2px converts to
         * pixels when the preset is built, and keeps the default white colour.
         */
        fun corner(text: String, widgetSize: WidgetSize): TitleConfig {
            return TitleBuilder().text(text)
                    .textSize(FontConfig.getTitleTextSize(TemplateType.CORNER, widgetSize))
                    .textSizeUnit(FontConfig.textTypedValue)
                    .fontFamily("miclock-qinghe-75w")
                    .maxLines(3)
                    .lineSpacing(ConvertUtils.dp2px(4))
                    .build()
        }

        /**
         * Same shape as corner, but limited to two lines, with a different font and the CENTER_TOP
         * size.
         */
        fun centerTop(text: String, widgetSize: WidgetSize): TitleConfig {
            return TitleBuilder().text(text)
                    .textSize(FontConfig.getTitleTextSize(TemplateType.CENTER_TOP, widgetSize))
                    .textSizeUnit(FontConfig.textTypedValue)
                    .fontFamily("miclock-dela-gothic-one")
                    .maxLines(2)
                    .lineSpacing(ConvertUtils.dp2px(4))
                    .build()
        }

        /**
         * Uses centerBuilder unchanged, so maxLines is the default of 1.
         */
        fun center(text: String, widgetSize: WidgetSize): TitleConfig {
            return centerBuilder(text, widgetSize).build()
        }

        /**
         * maxLines(1) equals the default, so for the same arguments this yields a config equal to
         * center().
         */
        fun centerSeason(text: String, widgetSize: WidgetSize): TitleConfig {
            return centerBuilder(text, widgetSize).maxLines(1).build()
        }

        /**
         * The later setters override the font and line limit set by centerBuilder: two lines with
         * lineMaxLength 2, alpha 1.0 and an alpha gradient with a step of 0.25.
         */
        fun centerAnnual(text: String, widgetSize: WidgetSize): TitleConfig {
            return centerBuilder(text, widgetSize)
                    .fontFamily("miclock-neue-matic-compressed-black")
                    .maxLines(2)
                    .lineMaxLength(2)
                    .alpha(1.0f)
                    .alphaGradient(true, 0.25f)
                    .build()
        }

        /**
         * Shared base for the center presets, returned unbuilt so callers can chain more setters
         * before build(). It fixes the CENTER text size, FontConfig's unit, the font family and 4
         * dp line spacing.
         */
        fun centerBuilder(text: String, widgetSize: WidgetSize): TitleBuilder {
            return TitleBuilder().text(text)
                    .textSize(FontConfig.getTitleTextSize(TemplateType.CENTER, widgetSize))
                    .textSizeUnit(FontConfig.textTypedValue)
                    .fontFamily("mipro-semibold")
                    .lineSpacing(ConvertUtils.dp2px(4))
        }
    }
}
