/*
 * Renders a title and an optional subtitle as text over an image, either onto a fresh transparent
 * layer or onto a caller's canvas. Subclasses decide where each text block starts
 * (createTitleDrawParam, createSubtitleDrawParam), which area is sampled for color, and whether
 * palette colors are used. prepareDrawParam is the shared path: it wraps or shrinks the title,
 * then builds the subtitle (its width can depend on the title's placement), shifts the two blocks
 * apart by the subtitle location, and picks colors from the image. The two paints are built from
 * the configs once; scaleTextSize and the shrinking in splitText both change them, and drawing
 * uses whatever values they hold.
 */
package com.miui.gallery.gallerywidget.recommend.effect.processor

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.util.logger.DefaultLogger
import miuix.mipalette.MiPalette
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Both configs are mutated in place by scaleTextSize, so every caller holding the same config
 * objects sees the scaled values.
 */
abstract class TextProcessor(
    val titleConfig: TitleConfig,
    val subtitleConfig: SubtitleConfig
) {

    /**
     * One positioned text block. coordinate is the point handed to drawText, so its y is the
     * baseline of the first line; region is the block's bounding box. The adjust methods move both
     * together so they stay in step; next carries the right-hand block of a both-sides subtitle.
     */
    class TextDrawParam(
        val splitText: List<String>, // need draw text for each line
        val align: Paint.Align, // text align
        val coordinate: PointF, // (x,y) for draw
        val region: Rect, // text region

        val lineHeight: Int, // line height for spacing
        var color: Int = Color.WHITE, // text color
        val next: TextDrawParam? = null //  param for both sides
    ) {

        /**
         * Shifts this block by the full height of src plus spacing, so a block stacked on src
         * clears it: src height 40, spacing 8 gives a move of 48.
         */
        fun moveY(src: TextDrawParam, spacing: Int, downward: Boolean) {
            val add = src.region.height() + spacing
            if (downward) {
                this.adjustPlusY(add)
            } else {
                this.adjustMinusY(add)
            }
        }

        /**
         * Moves this block so that two blocks sharing one center end up spacing apart: this height
         * 30, src height 40, spacing 8 gives 15 + 20 + 8 = 43. Each half height is truncated
         * separately by integer division.
         */
        fun centerMoveY(src: TextDrawParam, spacing: Int, downward: Boolean) {
            val add = this.region.height() / 2 + src.region.height() / 2 + spacing
            if (downward) {
                this.adjustPlusY(add)
            } else {
                this.adjustMinusY(add)
            }
        }

        /**
         * adjust coordinate for center alignment for x
         */
        fun adjustPlusX(offset: Int) {
            coordinate.x += offset
            region.left += offset
            region.right += offset
        }

        /**
         * adjust coordinate for center alignment for x
         */
        fun adjustMinusX(offset: Int) {
            coordinate.x -= offset
            region.left -= offset
            region.right -= offset
        }

        /**
         * adjust y for center above/below
         */
        fun adjustPlusY(offset: Int) {
            coordinate.y += offset
            region.top += offset
            region.bottom += offset
        }

        /**
         * adjust y for center above/below
         */
        fun adjustMinusY(offset: Int) {
            coordinate.y -= offset
            region.top -= offset
            region.bottom -= offset
        }

        /**
         * Compares every field, including the mutable color and position and the whole next chain.
         * Because coordinate and region change under the adjust methods, equality and hashCode
         * change after a block is moved.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TextDrawParam) return false

            if (splitText != other.splitText) return false
            if (align != other.align) return false
            if (coordinate != other.coordinate) return false
            if (region != other.region) return false
            if (lineHeight != other.lineHeight) return false
            if (color != other.color) return false
            if (next != other.next) return false

            return true
        }

        override fun hashCode(): Int {
            var result = splitText.hashCode()
            result = 31 * result + align.hashCode()
            result = 31 * result + coordinate.hashCode()
            result = 31 * result + region.hashCode()
            result = 31 * result + lineHeight.hashCode()
            result = 31 * result + color.hashCode()
            result = 31 * result + (next?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TextDrawParam(splitText=$splitText, align=$align, coordinate=$coordinate, " +
                    "region=$region, lineHeight=$lineHeight, color=$color, next=$next)"
        }


    }

    /**
     * Tells prepareDrawParam how to sample colors. With union true, one region covering the title,
     * the subtitle and its next block is analysed once for both colors, and each fill flag
     * stretches that region to the matching bitmap edge. With union false, the fill flags have no
     * effect.
     */
    class TextPaletteRegion(
        val union: Boolean,
        val fillLeft: Boolean = false,
        val fillTop: Boolean = false,
        val fillRight: Boolean = false,
        val fillBottom: Boolean = false,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TextPaletteRegion) return false

            if (union != other.union) return false
            if (fillLeft != other.fillLeft) return false
            if (fillTop != other.fillTop) return false
            if (fillRight != other.fillRight) return false
            if (fillBottom != other.fillBottom) return false

            return true
        }

        override fun hashCode(): Int {
            var result = union.hashCode()
            result = 31 * result + fillLeft.hashCode()
            result = 31 * result + fillTop.hashCode()
            result = 31 * result + fillRight.hashCode()
            result = 31 * result + fillBottom.hashCode()
            return result
        }

        override fun toString(): String {
            return "TextPaletteRegion(union=$union, fillLeft=$fillLeft, fillTop=$fillTop, fillRight=$fillRight, fillBottom=$fillBottom)"
        }


    }

    companion object {
        private const val TAG = "Recommend_TextProcessor"
    }

    /**
     * Text size is converted from the config's unit to pixels with the system display metrics;
     * splitText may later lower this paint's size and letter spacing, and drawTitle draws with
     * those lowered values.
     */
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = getTextSize(titleConfig.textSize, titleConfig.textSizeUnit)
        typeface = getTypeFace(titleConfig.fontFamily)
        letterSpacing = titleConfig.letterSpacing
    }

    private val subtitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = getTextSize(subtitleConfig.textSize, subtitleConfig.textSizeUnit)
        typeface = getTypeFace(subtitleConfig.fontFamily)
        letterSpacing = subtitleConfig.letterSpacing
    }

    /**
     * Checked before palette setup and in both analyzeTextColor overloads; when false, no palette
     * calls are made.
     */
    abstract fun enablePalette(): Boolean

    open fun getCornerType(): CornerType? {
        return null
    }

    /**
     * calculate text param to be draw and draw to final bitmap
     */
    fun draw(bitmap: Bitmap, width: Int, height: Int, margin: Int): Bitmap {
        DefaultLogger.w(TAG, "draw -- width[$width], height[$height]")
        // Composes the cropped image into a width by height bitmap with the source's config; the
        // non-null assertion throws if the source has no config.
        val imageBitmap = Bitmap.createBitmap(width, height, bitmap.config!!)
        val imageCanvas = Canvas(imageBitmap)

        // draw cropped bitmap to a fixed size area
        ImageProcessor().draw(imageCanvas, bitmap, width, height)

        // Colors are sampled from the composed image, so the sampled regions use the same
        // coordinates as the text drawn below.
        val (title, subtitle) = prepareDrawParam(imageBitmap, margin)

        // draw text layer
        val textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val textCanvas = Canvas(textBitmap)
        drawTitle(textCanvas, title)
        if (subtitle != null) {
            drawSubtitle(textCanvas, subtitle)
        }

        imageBitmap.recycle()
        return textBitmap
    }

    // scale textSize and spacing
    fun scaleTextSize(textSizeScale: Float) {
        DefaultLogger.w(TAG, "scaleTextSize -- scale[$textSizeScale]")
        // Scales in place, so calls compound: two calls with 0.5 leave a quarter of the size.
        // Integer spacings are rounded, e.g. lineSpacing 10 with scale 0.75 becomes 8.
        titleConfig.textSize *= textSizeScale
        titleConfig.minTextSize *= textSizeScale
        titleConfig.lineSpacing = (titleConfig.lineSpacing * textSizeScale).roundToInt()
        titleConfig.letterSpacing *= textSizeScale

        subtitleConfig.textSize *= textSizeScale
        subtitleConfig.minTextSize *= textSizeScale
        subtitleConfig.lineSpacing = (subtitleConfig.lineSpacing * textSizeScale).roundToInt()
        subtitleConfig.letterSpacing *= textSizeScale
        subtitleConfig.locationSpacing = (subtitleConfig.locationSpacing * textSizeScale).roundToInt()

        // The paints are resynced after the configs change; without this the text would still be
        // laid out and drawn at the old size.
        titlePaint.textSize = getTextSize(titleConfig.textSize, titleConfig.textSizeUnit)
        subtitlePaint.textSize = getTextSize(subtitleConfig.textSize, subtitleConfig.textSizeUnit)
    }

    /**
     * calculate text param to be draw and draw to exist canvas
     */
    fun draw(canvas: Canvas, bitmap: Bitmap, margin: Int) {
        DefaultLogger.w(TAG, "draw -- width[${bitmap.width}], height[${bitmap.height}]")
        // Layout and colors are computed from the bitmap's size and pixels, so the canvas must use
        // the same coordinate space as that bitmap.
        val (title, subtitle) = prepareDrawParam(bitmap, margin)
        drawTitle(canvas, title)
        if (subtitle != null) {
            drawSubtitle(canvas, subtitle)
        }
    }

    fun prepareDrawParam(
        bitmap: Bitmap,
        margin: Int
    ): Pair<TextDrawParam, TextDrawParam?> {
        if (enablePalette()) {
            try {
                MiPalette.init()
            } catch (error: LinkageError) {
                // Without the native palette library each analyzeTextColor answers its default.
                DefaultLogger.w(TAG, "prepareDrawParam -- palette library absent[$error]")
            }
        }
        
        // Room for text between the side margins: width 400 and margin 20 leave 360.
        val maxWidth = bitmap.width - margin * 2
        val title = initDrawParam(bitmap, margin,  titlePaint, maxWidth, title = true)
        // The subtitle is skipped for empty text or location NONE. For both sides it is limited by
        // the narrower gap beside the title, so the title has to be laid out first: width 400,
        // margin 20, title from 120 to 280 gives min(100, 100) = 100.
        val subtitle = if (subtitleConfig.text.isEmpty() || subtitleConfig.location.isNone()) {
            null
        } else if (subtitleConfig.location.isBothSides()){
            val bothSidesMaxWidth = min(
                title.region.left - margin,
                bitmap.width - margin - title.region.right
            )
            initDrawParam(bitmap, margin, subtitlePaint, bothSidesMaxWidth, title = false)
        } else {
            initDrawParam(bitmap, margin, subtitlePaint, maxWidth, title = false)
        }

        // Runs after both blocks exist because some locations move the title rather than the
        // subtitle.
        if (subtitle != null) {
            adjustSubtitleDrawParam(bitmap.width, bitmap.height, margin, title, subtitle)
        }
        // 利用Rect填充背景取色
        val paletteRegion = createPaletteRegion()
        // The union region is built from copies, so the title's own region is not changed by the
        // union or the edge fills.
        if (paletteRegion.union) {
            val userRegion = Rect(title.region)
            if (subtitle != null) {
                userRegion.union(subtitle.region)
                subtitle.next?.let { userRegion.union(it.region) }
            }
            if (paletteRegion.fillLeft) { userRegion.left = 0 }
            if (paletteRegion.fillTop) { userRegion.top = 0 }
            if (paletteRegion.fillRight) { userRegion.right = bitmap.width }
            if (paletteRegion.fillBottom) { userRegion.bottom = bitmap.height }
            DefaultLogger.w(TAG, "analyzeColor -- compose region $userRegion")
            val (titleColor, subtitleColor) = analyzeTextColor(bitmap, userRegion)
            title.color = titleColor

            if (subtitle != null) {
                subtitle.color = subtitleColor
            }
        } else {
            DefaultLogger.w(TAG, "analyzeColor -- title region ${title.region}")
            // Each block is sampled over its own region; the level pairs are the same dark and
            // light levels the union path uses for title and subtitle.
            title.color = analyzeTextColor(bitmap, title.region, 16, 11)
            if (subtitle != null) {
                DefaultLogger.w(TAG, "analyzeColor -- subtitle region ${subtitle.region}")
                subtitle.color = analyzeTextColor(bitmap, subtitle.region, 17, 10)
            }
        }
        return Pair(title, subtitle)
    }

    abstract fun createPaletteRegion(): TextPaletteRegion

    /**
     * title draw process
     */
    fun drawTitle(canvas: Canvas, drawParam: TextDrawParam) {
        DefaultLogger.d(TAG, "drawTitle -- param[$drawParam]")
        // Color is set before alpha because setting a paint color also replaces its alpha.
        titlePaint.textAlign = drawParam.align
        titlePaint.color = drawParam.color
        // With a gradient, the base is lowered by one step per line and each line adds a step
        // before drawing, so the last line reaches the configured alpha: alpha 1, step 0.2 and 3
        // lines give base 0.4 and lines at 0.6, 0.8, 1.0. A base at or below 0 is replaced by the
        // step: alpha 0.5 gives base 0.2 and lines at 0.4, 0.6, 0.8.
        var alpha = if (titleConfig.alphaGradient) {
            val baseAlpha = titleConfig.alpha - drawParam.splitText.size * titleConfig.alphaGradientStep
            fillAlpha(baseAlpha, titleConfig.alphaGradientStep)
        } else {
            // apply returns the alpha unchanged and sets the paint alpha once, since every line
            // uses the same value.
            titleConfig.alpha.apply {
                titlePaint.alpha = convertColorAlpha(this)
            }
        }
        drawParam.splitText.forEachIndexed { index, s ->
            if (titleConfig.alphaGradient) {
                alpha += titleConfig.alphaGradientStep
                titlePaint.alpha = convertColorAlpha(alpha)
            }
            // Baselines are spaced by the line height plus the config's line spacing: line height
            // 40 and spacing 6 put lines at y, y + 46, y + 92.
            canvas.drawText(s,
                drawParam.coordinate.x,
                drawParam.coordinate.y + (drawParam.lineHeight + titleConfig.lineSpacing) * index,
                titlePaint
            )
        }
    }

    /**
     * subtitle draw process.
     */
    fun drawSubtitle(canvas: Canvas, drawParam: TextDrawParam) {
        DefaultLogger.d(TAG, "drawSubtitle -- param[$drawParam]")
        subtitlePaint.textAlign = drawParam.align
        subtitlePaint.color = drawParam.color
        // One color and alpha serve both blocks; the next block's own color field is not read when
        // drawing.
        subtitlePaint.alpha = convertColorAlpha(subtitleConfig.alpha)
        drawParam.splitText.forEachIndexed { index, s ->
            canvas.drawText(s,
                drawParam.coordinate.x,
                drawParam.coordinate.y + (drawParam.lineHeight + subtitleConfig.lineSpacing) * index,
                subtitlePaint
            )
        }

        // The right-hand block uses its own anchor and line height but the same paint and line
        // spacing.
        val nextParam = drawParam.next
        if (nextParam != null) {
            nextParam.splitText.forEachIndexed { index, s ->
                canvas.drawText(s,
                    nextParam.coordinate.x,
                    nextParam.coordinate.y + (nextParam.lineHeight + subtitleConfig.lineSpacing) * index,
                    subtitlePaint
                )
            }
        }
    }

    /**
     * 返回draw param
     */
    private fun initDrawParam(
        bitmap: Bitmap,
        margin: Int,
        paint: TextPaint,
        maxWidth: Int,
        title: Boolean,
    ): TextDrawParam {
        DefaultLogger.w(TAG, "initDrawParam -- isTitle[$title], limitWidth[$maxWidth]")
        // Every layout input is taken from the title or the subtitle config by the title flag, so
        // the rest of the method treats both alike.
        val rawText = if (title) titleConfig.text else subtitleConfig.text
        val rawMaxLines = if (title) titleConfig.maxLines else subtitleConfig.maxLines
        val rawTextSize = if (title) titleConfig.textSize else subtitleConfig.textSize
        val rawMinTextSize = if (title) titleConfig.minTextSize else subtitleConfig.minTextSize
        val rawTextSizeUnit = if (title) titleConfig.textSizeUnit else subtitleConfig.textSizeUnit
        val lineMaxLength = if (title) titleConfig.lineMaxLength else subtitleConfig.lineMaxLength

        // The float ratio is above 1 only when the text is longer than lineMaxLength: 4 characters
        // with a limit of 4 gives 1 and is not chunked.
        val splitText = if (lineMaxLength > 0 && rawText.length.toFloat() / lineMaxLength > 1f) {
            // split by fixed line length, both sides subtitle takes twice the lines
            var chunkText = rawText.chunked(lineMaxLength)
            val maxChunkLines =
                (if (!title && subtitleConfig.location.isBothSides()) 2 else 1) * rawMaxLines
            if (chunkText.size > maxChunkLines) {
                chunkText = chunkText.subList(0, maxChunkLines)
            }
            DefaultLogger.w(TAG, "initDrawParam -- chunkText$chunkText")
            val chunkMaxWidth = chunkText.maxOf { paint.measureText(it) }
            // If any kept chunk is wider than the limit, the whole raw text is wrapped again by
            // width instead of using the chunks.
            if (chunkMaxWidth > maxWidth) {
                splitText(rawText, paint, maxWidth, rawMaxLines,
                    rawTextSize, rawMinTextSize, rawTextSizeUnit
                )
            } else {
                chunkText
            }
        } else {
            var limitWidth = maxWidth
            // A both-sides subtitle is measured against twice the single-side width.
            if (!title && subtitleConfig.location.isBothSides()) {
                limitWidth *= 2
            }
            if (paint.measureText(rawText) > limitWidth) {
                splitText(rawText, paint, limitWidth, rawMaxLines,
                    rawTextSize, rawMinTextSize, rawTextSizeUnit
                )
            } else {
                listOf(rawText)
            }
        }
        DefaultLogger.d(TAG, "initDrawParam -- splitText$splitText")

        // Each line's bounds are measured from the same baseline origin, so the union is the
        // widest and tallest single line, not the stacked height of all lines; the subclass
        // factory receives this box.
        val bounds = Rect()
        splitText.forEach {
            val area = Rect()
            paint.getTextBounds(it, 0, it.length, area)
            bounds.union(area)
        }
        DefaultLogger.w(TAG, "initDrawParam -- textBounds$bounds")

        return if(title) {
            createTitleDrawParam(bitmap, margin, bounds, splitText)
        } else {
            createSubtitleDrawParam(bitmap, margin, bounds, splitText)
        }
    }

    abstract fun createTitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam

    abstract fun createSubtitleDrawParam(
        bitmap: Bitmap,
        margin: Int,
        textBounds: Rect,
        splitText: List<String>
    ): TextDrawParam

    /**
     * split text for max line width
     */
    private fun splitText(
        text: String, paint: TextPaint,
        maxWidth: Int, maxLines: Int,
        originalTextSize: Float,
        minTextSize: Float,
        textSizeUnitType: Int
    ): List<String> {
        // Each pass first shrinks and then measures, so the text is never measured here at its
        // starting size. Letter spacing drops by 0.1 per pass down to 0, then the text size drops
        // by 1 per pass down to minTextSize; the paint keeps the final values.
        var targetLetterSpacing = paint.letterSpacing
        var targetTextSize = originalTextSize

        val cacheRanges = arrayListOf<Pair<IntRange, Float>>()
        var widths: FloatArray = floatArrayOf()

        // reduce text size down to minTextSize, or reduce letter spacing
        DefaultLogger.d(TAG, "adaptiveTextSize start-- originalTextSize[$targetTextSize], targetLetterSpacing[$targetLetterSpacing]")
        while (true) {
            cacheRanges.clear()

            if (targetLetterSpacing != 0f) {
                // For example, spacing 0.25 goes to 0.15, then 0.05, then is clamped to 0.
                targetLetterSpacing = ((targetLetterSpacing * 10 - 1) / 10f).coerceAtLeast(0f)
                paint.letterSpacing = targetLetterSpacing
            } else {
                // Once the size reaches minTextSize it stays there; an overshoot below it is
                // clamped back.
                if (targetTextSize != minTextSize) {
                    targetTextSize -= 1f
                }
                if (targetTextSize < minTextSize) {
                    targetTextSize = minTextSize
                }
                paint.textSize = getTextSize(targetTextSize, textSizeUnitType)
            }

            // 获取完整的文本各字符的宽度
            var currentWidth = 0f
            var startIndex = 0
            var widthFull = true
            val mWidths = FloatArray(text.length)
            // Width of each character at the current size and spacing, used for greedy line
            // breaking.
            paint.getTextWidths(text, mWidths)
            // 根据最大宽度拼接获取分割文本区间
            for (index in mWidths.indices) {
                val w = mWidths[index]
                currentWidth += w
                // wrap text to the next line if its length would exceed maxWidth
                if (currentWidth > maxWidth) {
                    cacheRanges.add(Pair(startIndex..index, currentWidth - w))
                    // Reaching maxLines stops the scan, leaving the rest of the text cut off.
                    if (cacheRanges.size == maxLines) {
                        widthFull = false
                        break
                    }
                    startIndex = index
                    currentWidth = w
                }
                // The remainder becomes the final line, ending at text.length, and only then is
                // widths updated from this pass.
                if (index == mWidths.lastIndex && cacheRanges.size < maxLines) {
                    cacheRanges.add(Pair(startIndex..text.length, currentWidth))
                    widths = mWidths
                }
            }

            val tempWidths = if (widthFull) {
                widths
            } else {
                mWidths
            }
            // The text fits only if the final range ends at text.length; a smaller end means
            // characters were cut off.
            val shouldAdaptive = cacheRanges.last().first.last < text.length
            // 如果空间不够继续尝试圧缩文本大小
            if (targetTextSize > minTextSize && shouldAdaptive) {
                widths = tempWidths
                continue
            }
            DefaultLogger.d(TAG, "adaptiveTextSize end -- targetTextSize[$targetTextSize], targetLetterSpacing[$targetLetterSpacing]")

            val lastRanges = cacheRanges.map { it.first }.toMutableList()
            DefaultLogger.d(TAG, "splitText -- ranges[$lastRanges]")

            // 如果空间已经达到最小值缩小当前行字符串留出省略号的空位
            val reserveEllipsize = (targetTextSize == minTextSize && shouldAdaptive)
            if (reserveEllipsize) {
                val ellipsizeWidth = paint.measureText("...")
                DefaultLogger.d(TAG, "reserve ellipsize -- ellipsizeWidth[$ellipsizeWidth]")
                var removeCount = 0
                var removeWidth = 0f
                val lastRange = lastRanges.last()
                // Walks back from the end of the last line, summing character widths until they
                // exceed the ellipsis width: ellipsis 24 and widths of 10 remove 3 characters. If
                // the sum never exceeds it, nothing is removed.
                for (i in lastRange.last - 1 downTo lastRange.first) {
                    removeWidth += tempWidths[i]
                    if (removeWidth > ellipsizeWidth) {
                        removeCount = lastRange.last - i
                        break
                    }
                }
                DefaultLogger.d(TAG, "reserve ellipsize -- range.last move left[$removeCount]")
                val newRange = IntRange(lastRange.first, lastRange.last - removeCount)
                lastRanges[lastRanges.lastIndex] = newRange
                DefaultLogger.d(TAG, "reserve ellipsize -- final ranges[$lastRanges]")
            }

            // 最终分割文本
            val splitList = arrayListOf<String>()
            val first = lastRanges.first()
            // An empty first range, such as when a single character is wider than the limit and
            // the first range is 0..0, returns an empty list.
            if (first.last <= first.first) {
                DefaultLogger.d(TAG, "splitRanges invalid")
                return splitList
            }
            lastRanges.forEachIndexed { index, ints ->
                val sub = text.substring(ints.first, ints.last)
                if (index == lastRanges.lastIndex && reserveEllipsize) {
                    splitList.add(sub + "...")
                } else {
                    splitList.add(sub)
                }
            }
            DefaultLogger.d(TAG, "splitText -- $splitList")
            return splitList
        }
    }

    /**
     * Analyses one region and derives both colors from the same main color. Brightness above 165
     * counts as light and selects levels 11 and 10 instead of 16 and 17. With the palette off, the
     * configs' text colors are converted to ARGB ints; any exception or linkage error gives white
     * for both.
     */
    private fun analyzeTextColor(
        bitmap: Bitmap,
        userRegion: Rect
    ): Pair<Int, Int> {
        return try {
            if (enablePalette()) {
                // Palette state is reset before each analysis so that an earlier region does not
                // carry into this one.
                MiPalette.reset()
                val mainColorRect = MiPalette.getMainColorRect(bitmap, userRegion)
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- mainColor[${
                        Integer.toHexString(mainColorRect)
                    }]"
                )

                val brightnessRect = MiPalette.getBrightnessRect(bitmap, userRegion)
                val isLight = brightnessRect > 165
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- brightness[$brightnessRect], light[$isLight]"
                )
                val titleLevel = if (isLight) 11 else 16
                val subtitleLevel = if (isLight) 10 else 17

                val titleColor =
                    MiPalette.getPaletteColor(mainColorRect, "primary", titleLevel)
                val subtitleColor =
                    MiPalette.getPaletteColor(mainColorRect, "primary", subtitleLevel)
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- result[${Integer.toHexString(titleColor)}]-[${
                        Integer.toHexString(subtitleColor)
                    }]"
                )
                Pair(titleColor, subtitleColor)
            } else {
                DefaultLogger.w(TAG, "analyzeColor -- disablePalette, color is default")
                Pair(
                    Color.toArgb(titleConfig.textColor),
                    Color.toArgb(subtitleConfig.textColor)
                )
            }
        } catch (exception: Exception) {
            // 取色失败时避免崩溃不影响主流程
            DefaultLogger.w(TAG, "analyzeColor -- error[$exception], color is white")
            Pair(
                Color.WHITE,
                Color.WHITE
            )
        } catch (error: LinkageError) {
            DefaultLogger.w(TAG, "analyzeColor -- error[$error], color is white")
            Pair(Color.WHITE, Color.WHITE)
        }
    }

    /**
     * Same analysis for a single block with caller-supplied dark and light levels. Unlike the
     * union overload, a disabled palette gives white here rather than the config color, and so
     * does any exception or linkage error.
     */
    private fun analyzeTextColor(
        bitmap: Bitmap,
        userRegion: Rect,
        darkLevel: Int,
        lightLevel: Int
    ): Int {
        try {
            if (enablePalette()) {
                MiPalette.reset()
                val mainColorRect = MiPalette.getMainColorRect(bitmap, userRegion)
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- mainColor[${
                        Integer.toHexString(mainColorRect)
                    }]"
                )

                val brightnessRect = MiPalette.getBrightnessRect(bitmap, userRegion)
                val isLight = brightnessRect > 165
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- brightness[$brightnessRect], light[$isLight]"
                )
                val level = if (isLight) lightLevel else darkLevel
                val main =
                    MiPalette.getPaletteColor(mainColorRect, "primary", level)
                DefaultLogger.w(
                    TAG,
                    "analyzeColor -- result[${Integer.toHexString(main)}]"
                )
                return main
            } else {
                DefaultLogger.w(TAG, "analyzeColor -- disablePalette, color is white")
            }
        } catch (exception: Exception) {
            DefaultLogger.w(TAG, "analyzeColor -- error[$exception], color is white")
        } catch (error: LinkageError) {
            DefaultLogger.w(TAG, "analyzeColor -- error[$error], color is white")
        }
        return Color.WHITE
    }

    /**
     * adjust subtitle param
     */
    private fun adjustSubtitleDrawParam(
        width: Int,
        height: Int,
        margin: Int,
        title: TextDrawParam,
        subtitle: TextDrawParam
    ) {
        // TOP_ABOVE and BOTTOM_BELOW move the title away from the subtitle; the other vertical
        // locations move the subtitle away from the title, and CENTER_BOTTOM only lifts the
        // subtitle by the spacing.
        when(subtitleConfig.location) {
            SubtitleConfig.SubtitleLocation.TOP_ABOVE -> {
                title.moveY(subtitle, subtitleConfig.locationSpacing, downward = true)
            }
            SubtitleConfig.SubtitleLocation.CENTER_ABOVE -> {
                // for title
                subtitle.centerMoveY(
                    title,
                    subtitleConfig.locationSpacing,
                    downward = false
                )
            }
            SubtitleConfig.SubtitleLocation.BOTTOM_ABOVE -> {
                // for title
                subtitle.moveY(
                    title,
                    subtitleConfig.locationSpacing,
                    downward = false
                )
            }
            SubtitleConfig.SubtitleLocation.TOP_BELOW -> {
                subtitle.moveY(title, subtitleConfig.locationSpacing, downward = true)
            }
            SubtitleConfig.SubtitleLocation.CENTER_BELOW -> {
                subtitle.centerMoveY(
                    title,
                    subtitleConfig.locationSpacing,
                    downward = true
                )
            }
            SubtitleConfig.SubtitleLocation.BOTTOM_BELOW -> {
                title.moveY(subtitle, subtitleConfig.locationSpacing, downward = false)
            }
            SubtitleConfig.SubtitleLocation.CENTER_BOTTOM -> {
                subtitle.adjustMinusY(subtitleConfig.locationSpacing)
            }
            SubtitleConfig.SubtitleLocation.CENTER_BOTH_SIDES -> {
                // Shifts each side block to the middle of its gap beside the title: width 400,
                // margin 20 and title from 120 to 280 give 50 + 80 = 130 for both. A block
                // starting at the title's center, 200, lands at 70 on the left and 330 on the
                // right.
                val offsetLeft = (title.region.left - margin) / 2 + title.region.width() / 2
                subtitle.adjustMinusX(offsetLeft)
                val offsetRight = (width - margin - title.region.right) / 2 + title.region.width() / 2
                subtitle.next?.adjustPlusX(offsetRight)
            }
            SubtitleConfig.SubtitleLocation.NONE -> { }
        }
    }

    private fun getTextSize(textSize: Float, unit: Int): Float {
        // Converts through the system display metrics, not the app's resources.
        return TypedValue.applyDimension(unit, textSize, Resources.getSystem().displayMetrics)
    }

    private fun getTypeFace(family: String): Typeface {
        return Typeface.create(family, Typeface.NORMAL)
    }

    protected fun isWidthEnough(width: Int, limitMinWidth: Int, margin: Int): Boolean {
        // Strictly greater: width 400, margin 20 and minimum 360 give false.
        return width - margin * 2 > limitMinWidth
    }

    /**
     * Alpha fraction to a 0 to 255 channel, truncated and capped: 0.5 gives 127, 1.2 gives 255.
     */
    private fun convertColorAlpha(alpha: Float) =
        ((alpha) * 255).toInt().let {
            if (it <= 0xFF) it else 0xFF
        }

    /**
     * A base alpha at or below 0 becomes defaultValue, and one at or above 1 becomes 1: -0.1 with
     * default 0.2 gives 0.2, 1.3 gives 1.
     */
    private fun fillAlpha(alpha: Float, defaultValue: Float): Float {
        return if (alpha <= 0) {
            defaultValue
        } else if (alpha >= 1) {
            1f
        } else {
            alpha
        }
    }
}
