/*
 * Lays out the title and subtitle around the middle of the bitmap, each as a TextDrawParam of
 * split lines drawn with center alignment. Horizontally, each uses its measured width centred on
 * the bitmap when isWidthEnough allows it, and otherwise spans the area between the two margins.
 * Vertically, the subtitle's SubtitleLocation chooses the scheme: CENTER_BELOW pushes the title up
 * and the subtitle down by one margin, CENTER_BOTTOM pins the subtitle above the bottom margin,
 * and CENTER_BOTH_SIDES splits the subtitle into two halves linked through next. Palette sampling
 * is on, over a union region that reaches both edges when fillVertical is set.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import kotlin.math.ceil
import kotlin.math.floor

/**
 * 居中排版
 *
 */
class CenterTextProcessor(
    titleConfig: TitleConfig,
    subtitleConfig: SubtitleConfig,
    /**
     * 是否填满上下方
     */
    val fillVertical: Boolean
) : TextProcessor(titleConfig, subtitleConfig) {

    /**
     * Colour is sampled from the title and subtitle together; with fillVertical the sampled region
     * reaches the top and bottom edges.
     */
    override fun createPaletteRegion(): TextPaletteRegion {
        return TextPaletteRegion(
            union = true,
            fillTop = fillVertical,
            fillBottom = fillVertical
        )
    }

    override fun createTitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam {
        // When the subtitle is CENTER_BELOW, the title moves up by margin, while the subtitle's
        // else branch moves down by the same amount, so the two part around the middle.
        val locationGap =
            if (subtitleConfig.location == SubtitleConfig.SubtitleLocation.CENTER_BELOW) -margin else 0
        val lineCount = splitText.size
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        // y is the first line's baseline when lineCount lines plus lineCount - 1 spacings are
        // centred. For a 400 px bitmap with bounds top -30 and bottom 6 (height 36), two lines and
        // spacing 10, it gives 200 + 0 - 5 - 6 = 189; one line gives 200 + 18 - 6 = 212. The
        // divisions are Int divisions done before the Float add, so odd sizes lose half a pixel.
        val textCenter = PointF(
            bitmap.width / 2.toFloat(),
            bitmap.height / 2.toFloat() +
                    (textHeight - textHeight * (lineCount - 1)) / 2 -
                    titleConfig.lineSpacing * (lineCount - 1) / 2 -
                    textBounds.bottom + locationGap
        )
        val isWidthEnough = isWidthEnough(bitmap.width, textWidth, margin)
        val left = if (isWidthEnough) bitmap.width / 2 - textWidth / 2 else margin
        val right =
            if (isWidthEnough) bitmap.width / 2 + textWidth / 2 else bitmap.width - margin
        // The rect reserves lineSpacing for every line, so in the example above it spans 200 ± 46
        // (154 to 246), which is taller than the 82 px block used for the baseline.
        val textDrawRect = Rect(
            left,
            bitmap.height / 2 + locationGap - (titleConfig.lineSpacing + textHeight) * lineCount / 2,
            right,
            bitmap.height / 2 + locationGap + (titleConfig.lineSpacing + textHeight) * lineCount / 2
        )
        return TextDrawParam(
            splitText,
            Paint.Align.CENTER,
            textCenter,
            textDrawRect,
            textHeight
        )
    }

    override fun createSubtitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam {
        // This equals textHeight, because Rect.height() is also computed as bottom - top.
        val baseline = textBounds.bottom - textBounds.top
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        val isWidthEnough = isWidthEnough(bitmap.width, textWidth, margin)
        val left = if (isWidthEnough) bitmap.width / 2 - textWidth / 2 else margin
        val right =
            if (isWidthEnough) bitmap.width / 2 + textWidth / 2 else bitmap.width - margin
        when (subtitleConfig.location) {
            SubtitleConfig.SubtitleLocation.CENTER_BOTH_SIDES -> {
                // The subtitle is rejoined into one string and split by character count, with the
                // left half first; splitText must hold at least one entry because splitText[0] is
                // read. For "ABCDE", centerIndex is 2, giving "AB" and "CDE". A one-character text
                // has its index raised to 1, which leaves the right half empty.
                val splitSubtitleText =
                    if (splitText.size > 1) splitText.joinToString("") else splitText[0]
                var centerIndex = floor(splitSubtitleText.length / 2f).toInt()
                if (centerIndex <= 0) {
                    centerIndex = 1
                }
                val leftTextList: List<String>
                val rightTextList: List<String>
                // When more than one line is allowed, each half is chunked into pieces of
                // ceil(length / maxLines) characters, so "CDE" with maxLines 2 becomes "CD" and
                // "E". leftText holds the characters after centerIndex.
                if (subtitleConfig.maxLines > 1) {
                    val fullText = splitSubtitleText.take(centerIndex)
                    leftTextList =
                        fullText.chunked(ceil(fullText.length / subtitleConfig.maxLines.toFloat()).toInt())
                    val leftText =
                        splitSubtitleText.takeLast(splitSubtitleText.length - centerIndex)
                    rightTextList =
                        leftText.chunked(ceil(leftText.length / subtitleConfig.maxLines.toFloat()).toInt())
                } else {
                    leftTextList = listOf(splitSubtitleText.take(centerIndex))
                    rightTextList =
                        listOf(splitSubtitleText.takeLast(splitSubtitleText.length - centerIndex))
                }
                val leftTextCount = leftTextList.size
                val rightTextCount = rightTextList.size
                // Both halves share the same center point and differ only in line count. The right
                // half is drawn through next. The rects below add no lineSpacing.
                val leftSubTextCenter = PointF(
                    bitmap.width / 2.toFloat(),
                    bitmap.height / 2.toFloat() +
                            (textHeight - textHeight * (leftTextCount - 1)) / 2 -
                            subtitleConfig.lineSpacing * (leftTextCount - 1) / 2 -
                            textBounds.bottom
                )
                // This matches leftSubTextCenter except for the line count. When the halves differ
                // by one line, their baselines differ by half a line height plus half a spacing.
                val rightSubTextCenter = PointF(
                    bitmap.width / 2.toFloat(),
                    bitmap.height / 2.toFloat() +
                            (textHeight - textHeight * (rightTextCount - 1)) / 2 -
                            subtitleConfig.lineSpacing * (rightTextCount - 1) / 2 -
                            textBounds.bottom
                )
                // Both rects are centred on the middle row, with textHeight per line and no
                // spacing, and they share the same left and right edges.
                val leftTextDrawRect = Rect(
                    left,
                    bitmap.height / 2 - textHeight * leftTextCount / 2,
                    right,
                    bitmap.height / 2 + textHeight * leftTextCount / 2
                )
                val rightTextDrawRect = Rect(
                    left,
                    bitmap.height / 2 - textHeight * rightTextCount / 2,
                    right,
                    bitmap.height / 2 + textHeight * rightTextCount / 2
                )
                return TextDrawParam(
                    leftTextList,
                    Paint.Align.CENTER,
                    leftSubTextCenter,
                    leftTextDrawRect,
                    baseline,
                    next = TextDrawParam(
                        rightTextList,
                        Paint.Align.CENTER,
                        rightSubTextCenter,
                        rightTextDrawRect,
                        baseline
                    )
                )
            }
            // Anchors the bottom of the last line at bitmap.height - margin, with no spacing
            // between lines. With height 400, margin 20, textHeight 36, bottom 6 and two lines,
            // the first baseline is 400 - 20 - 36 - 6 = 338, and the rect runs from 308 to 380.
            SubtitleConfig.SubtitleLocation.CENTER_BOTTOM -> {
                val splitTextCount = splitText.size
                val textCenter = PointF(
                    bitmap.width / 2.toFloat(),
                    (bitmap.height - margin - textHeight * (splitTextCount - 1) -
                            textBounds.bottom).toFloat()
                )
                val textDrawRect = Rect(
                    left,
                    bitmap.height - margin - textHeight * splitTextCount,
                    right,
                    bitmap.height - margin
                )
                return TextDrawParam(
                    splitText,
                    Paint.Align.CENTER,
                    textCenter,
                    textDrawRect,
                    baseline
                )
            }
            else -> {
                // CENTER_BELOW moves the subtitle down by margin to match the title's upward
                // shift. Any other location not handled above gets no shift and is centred with
                // the same formula as the title.
                val locationGap =
                    if (subtitleConfig.location == SubtitleConfig.SubtitleLocation.CENTER_BELOW) margin else 0
                val lineCount = splitText.size
                val textCenter = PointF(
                    bitmap.width / 2.toFloat(),
                    bitmap.height / 2.toFloat() +
                            (textHeight - textHeight * (lineCount - 1)) / 2 -
                            subtitleConfig.lineSpacing * (lineCount - 1) / 2 -
                            textBounds.bottom + locationGap
                )
                val textDrawRect = Rect(
                    left,
                    bitmap.height / 2 + locationGap - (subtitleConfig.lineSpacing + textHeight) * lineCount / 2,
                    right,
                    bitmap.height / 2 + locationGap + (subtitleConfig.lineSpacing + textHeight) * lineCount / 2
                )
                return TextDrawParam(
                    splitText,
                    Paint.Align.CENTER,
                    textCenter,
                    textDrawRect,
                    textHeight
                )
            }
        }
    }

    /**
     * Palette sampling is always on here, over the region that createPaletteRegion builds.
     */
    override fun enablePalette(): Boolean {
        return true
    }
}
