/*
 * Places title or subtitle text in the bottom-right corner, inset by margin, with right-aligned
 * lines. Both hooks feed createDrawParam with their own config's line spacing. The anchor x is the
 * right inset line, so Paint.Align.RIGHT ends each line there. The corner reported is RIGHT_BOTTOM
 * and the palette is enabled.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

class RightBottomTextProcessor(titleConfig: TitleConfig, subtitleConfig: SubtitleConfig)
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
        // x is the right inset line, with no bearing correction. y is lifted as in the bottom-left
        // case, so the last line ends at bitmap.height - margin; with height 400, margin 20, two
        // 38-high lines, spacing 4 and bottom 8, y is 330.
        val textPoint = PointF((bitmap.width - margin).toFloat(),
                (bitmap.height - margin - (lineCount - 1) * (textHeight + lineSpacing) - textBounds.bottom).toFloat())
        // Left edge of the block: width 500, margin 20 and text width 100 give 380. When
        // isWidthEnough fails, the block starts at margin instead and spans the full inset width.
        val targetWidth = if (isWidthEnough(bitmap.width, textWidth, margin)) bitmap.width - margin - textWidth else margin
        // Top of the block, found the same way as in the bottom-left case; the bottom is fixed at
        // bitmap.height - margin.
        val targetHeight = bitmap.height - margin - lineCount * textHeight - (lineCount - 1) * lineSpacing
        val bounds = Rect(targetWidth, targetHeight, bitmap.width - margin, bitmap.height - margin)
        return TextDrawParam(splitText, Paint.Align.RIGHT, textPoint, bounds, textHeight)
    }

    override fun enablePalette() = true

    override fun getCornerType() = CornerType.RIGHT_BOTTOM
}
