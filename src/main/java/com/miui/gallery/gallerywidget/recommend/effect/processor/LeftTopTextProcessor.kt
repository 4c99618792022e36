/*
 * Places title or subtitle text in the top-left corner, inset by margin, with left-aligned lines
 * stacked downward. Both hooks share createDrawParam and differ only in whose line spacing they
 * pass. The corner is LEFT_TOP and the palette is enabled. The geometry matches
 * EmptyStatusTextProcessor, but the palette region differs.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

class LeftTopTextProcessor(titleConfig: TitleConfig, subtitleConfig: SubtitleConfig)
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
        // The y value of margin - top puts the first glyph top on the margin: margin 20 and top
        // -30 give a baseline at 50.
        val textPoint = PointF((margin - textBounds.left).toFloat(), (margin - textBounds.top).toFloat())
        // Right edge of the block as a coordinate: textWidth + margin when isWidthEnough holds,
        // otherwise bitmap.width - margin.
        val targetWidth = if (isWidthEnough(bitmap.width, textWidth, margin)) textWidth + margin else bitmap.width - margin
        // Bottom edge: two lines of height 38 with spacing 4 and margin 20 give 20 + 76 + 4 = 100.
        // A single line adds no spacing.
        val targetHeight = margin + textHeight * lineCount + (lineCount - 1) * lineSpacing
        val bounds = Rect(margin, margin, targetWidth, targetHeight)
        return TextDrawParam(splitText, Paint.Align.LEFT, textPoint, bounds, textHeight)
    }

    override fun enablePalette() = true

    override fun getCornerType() = CornerType.LEFT_TOP
}
