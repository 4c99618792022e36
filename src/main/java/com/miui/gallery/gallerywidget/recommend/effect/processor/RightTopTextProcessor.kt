/*
 * Places title or subtitle text in the top-right corner, inset by margin, with right-aligned lines
 * stacked downward. Both hooks share createDrawParam and differ only in the config whose line
 * spacing they pass. The corner reported is RIGHT_TOP and the palette is enabled.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

class RightTopTextProcessor(titleConfig: TitleConfig, subtitleConfig: SubtitleConfig)
    : TextProcessor(titleConfig, subtitleConfig) {

    override fun createPaletteRegion(): TextPaletteRegion {
        return TextPaletteRegion(true, true, true, true, false)
    }

    override fun createTitleDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, titleConfig.lineSpacing)
    }

    override fun createSubtitleDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect,
                                         splitText: List<String>): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, subtitleConfig.lineSpacing)
    }

    private fun createDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>,
                                lineSpacing: Int): TextDrawParam {
        val lineCount = splitText.size
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        // x is the right inset line used with right alignment. y subtracts the negative top so the
        // first glyph top sits at margin; for example, margin 20 and top -30 give 50.
        val textPoint = PointF((bitmap.width - margin).toFloat(), (margin - textBounds.top).toFloat())
        // Left edge: bitmap.width - margin - textWidth, or margin when isWidthEnough fails, so the
        // block then covers the whole inset width.
        val targetWidth = if (isWidthEnough(bitmap.width, textWidth, margin)) bitmap.width - margin - textWidth else margin
        // Bottom edge: margin plus all line heights plus (lineCount - 1) spacings, for example 20
        // + 76 + 4 = 100 for two lines.
        val targetHeight = margin + textHeight * lineCount + (lineCount - 1) * lineSpacing
        val bounds = Rect(targetWidth, margin, bitmap.width - margin, targetHeight)
        return TextDrawParam(splitText, Paint.Align.RIGHT, textPoint, bounds, textHeight)
    }

    override fun enablePalette() = true

    override fun getCornerType() = CornerType.RIGHT_TOP
}
