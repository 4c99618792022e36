/*
 * Lays out title and subtitle text at the top-left of the bitmap for the empty-status case, using
 * the TextProcessor hooks. Both draw-param hooks share one private layout routine and differ only
 * in which config supplies the line spacing. Palette use is switched off here.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

open class EmptyStatusTextProcessor(titleConfig: TitleConfig, subtitleConfig: SubtitleConfig) : TextProcessor(titleConfig, subtitleConfig) {

    override fun createPaletteRegion(): TextPaletteRegion {
        return TextPaletteRegion(true, true, false, true, true)
    }

    override fun createTitleDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, titleConfig.lineSpacing)
    }

    override fun createSubtitleDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect,
                                         splitText: List<String>): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, subtitleConfig.lineSpacing)
    }

    /**
     * Anchors the block at (margin, margin), grows it downward and left-aligns the lines. For two
     * lines of height 38 with spacing 4, the bottom is margin + 76 + 4.
     */
    private fun createDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>,
                                lineSpacing: Int): TextDrawParam {
        val lineCount = splitText.size
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        // Subtracting the measured left and top puts the glyph box on the margin, not the
        // baseline. With margin 20 and bounds left 2, top -30, the point is (18, 50).
        val textPoint = PointF((margin - textBounds.left).toFloat(), (margin - textBounds.top).toFloat())
        val targetWidth = if (isWidthEnough(bitmap.width, textWidth, margin)) textWidth + margin else bitmap.width - margin
        val bounds = Rect(margin, margin, targetWidth, margin + lineCount * textHeight + (lineCount - 1) * lineSpacing)
        return TextDrawParam(splitText, Paint.Align.LEFT, textPoint, bounds, textHeight)
    }

    /**
     * The four corner processors in this package return true instead.
     */
    override fun enablePalette() = false
}
