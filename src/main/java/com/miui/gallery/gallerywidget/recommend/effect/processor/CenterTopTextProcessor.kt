/*
 * Places the title and subtitle with one shared layout anchored at the top margin, both
 * horizontally centred and drawn with center alignment; the only difference is which config
 * supplies the line spacing. Palette sampling is on, over a union region that reaches the top and
 * bottom edges.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig

/**
 * 居中上排版
 *
 */
class CenterTopTextProcessor(
    titleConfig: TitleConfig,
    subtitleConfig: SubtitleConfig
) : TextProcessor(titleConfig, subtitleConfig) {

    override fun enablePalette(): Boolean {
        return true
    }

    override fun createPaletteRegion(): TextPaletteRegion {
        return TextPaletteRegion(
            union = true,
            fillTop = true,
            fillBottom = true
        )
    }

    override fun createTitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, titleConfig.lineSpacing)
    }

    override fun createSubtitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam {
        return createDrawParam(bitmap, margin, textBounds, splitText, subtitleConfig.lineSpacing)
    }

    /**
     * The baseline y is margin - textBounds.top, so the top of the first line sits on the margin:
     * with margin 20 and top -30 it is 50. The rect starts at margin and covers lineCount line
     * heights plus lineCount - 1 spacings, so two 36 px lines with spacing 10 end at 72 + 20 + 10
     * = 102. The width follows the same isWidthEnough rule as the center layout.
     */
    fun createDrawParam(
        bitmap: Bitmap, margin: Int, textBounds: Rect, splitText: List<String>,
        lineSpacing: Int
    ): TextDrawParam {
        val lineCount = splitText.size
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        val textCenterBaseline = PointF(
            bitmap.width / 2.0f, (margin - textBounds.top).toFloat()
        )
        val isWidthEnough = isWidthEnough(bitmap.width, textWidth, margin)
        val left = if (isWidthEnough) bitmap.width / 2 - textWidth / 2 else margin
        val right = if (isWidthEnough) bitmap.width / 2 + textWidth / 2 else bitmap.width - margin
        val textDrawRect = Rect(
                left,
                margin,
                right,
                textHeight * lineCount + margin + (lineCount - 1) * lineSpacing
        )
        return TextDrawParam(
            splitText, Paint.Align.CENTER,
            textCenterBaseline, textDrawRect, textHeight
        )
    }
}
