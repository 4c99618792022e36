/*
 * Places title or subtitle text in the bottom-left corner, inset by margin, with left-aligned
 * lines. The title and subtitle hooks both go through the private createDrawParam, each passing
 * its own config's line spacing. The result carries the lines, the alignment, the first baseline
 * point, the block's bounding rectangle and the per-line height. The corner reported is
 * LEFT_BOTTOM and the palette is enabled.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

class LeftBottomTextProcessor(titleConfig: TitleConfig, subtitleConfig: SubtitleConfig)
    : TextProcessor(titleConfig, subtitleConfig) {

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

    private fun createDrawParam(bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>,
                                lineSpacing: Int): TextDrawParam {
        val lineCount = splitText.size
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        // Lifts the first baseline by (lineCount - 1) line steps and by textBounds.bottom, so the
        // last line ends at bitmap.height - margin. Example: height 400, margin 20, two lines of
        // height 38 with spacing 4 and bottom 8 give y = 400 - 20 - 42 - 8 = 330.
        val textPoint = PointF((margin - textBounds.left).toFloat(),
                (bitmap.height - margin - (lineCount - 1) * (textHeight + lineSpacing) - textBounds.bottom).toFloat())
        val targetWidth = if (isWidthEnough(bitmap.width, textWidth, margin)) textWidth + margin else bitmap.width - margin
        // Top of the block: the same numbers give 400 - 20 - 76 - 4 = 300, so the bounds span from
        // 300 to 380.
        val targetHeight = bitmap.height - margin - lineCount * textHeight - (lineCount - 1) * lineSpacing
        val bounds = Rect(margin, targetHeight, targetWidth, bitmap.height - margin)
        return TextDrawParam(splitText, Paint.Align.LEFT, textPoint, bounds, textHeight)
    }

    override fun enablePalette() = true

    override fun getCornerType() = CornerType.LEFT_BOTTOM
}
