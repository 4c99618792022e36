/*
 * Places the recommend text in one of the image's corners, on the side away from the target rect.
 * createTextProcessor settles cornerType once: from a preset, from findCorner on the target, or at
 * random. It then edits the passed title and subtitle configs and returns the matching corner text
 * processor. addEffect combines that processor with image processing and, given a mask, a depth
 * pass. cornerType stays set after the first call, so later calls reuse the same corner until
 * presetCornerType changes it.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.EffectDecorator
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.LeftBottomTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.LeftTopTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.RightBottomTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.RightTopTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor
import com.miui.gallery.util.logger.DefaultLogger

class CornerTemplate(
    widgetSize: IWidgetProviderConfig.WidgetSize,
    preferredSize: Size?
) : RecommendTemplate(widgetSize, preferredSize) {

    @JvmField
    var cornerType: CornerType? = null

    override fun getType(): TemplateType {
        return TemplateType.CORNER
    }

    override fun addEffect(source: Bitmap, mask: Bitmap?, textProcessor: TextProcessor?): Bitmap {
        return EffectDecorator(source)
            .setImageProcessor(ImageProcessor())
            .apply {
                textProcessor?.let {
                    setTextProcessor(it)
                }
                mask?.let {
                    depth(mask, true)
                }
            }.collect(widgetSize, preferredSize)
    }

    override fun createTextProcessor(
        originalSize: Size,
        target: RectF?,
        titleConfig: TitleConfig,
        subtitleConfig: SubtitleConfig
    ): TextProcessor {
        // Only the first call picks a corner. A null target falls back to randomCorner, so the
        // outcome depends on whether presetCornerType ran earlier.
        if(cornerType == null) {
            cornerType = target?.let {
                findCorner(
                    originalSize.width.toFloat(),
                    originalSize.height.toFloat(),
                    it
                )
            }?: randomCorner()
        }

        DefaultLogger.d("Recommend_Template", "createTextProcessor -- cornerType[$cornerType]")
        // Top corners set the subtitle to TOP_BELOW, and bottom corners set it to BOTTOM_ABOVE.
        // The else branch covers RIGHT_BOTTOM and also a null value. The caller's config objects
        // are changed in place.
        return when (cornerType) {
            CornerType.LEFT_TOP -> {
                titleConfig.fontFamily = "miclock-qinghe-75w"
                subtitleConfig.location = SubtitleConfig.SubtitleLocation.TOP_BELOW
                LeftTopTextProcessor(titleConfig, subtitleConfig)
            }

            CornerType.RIGHT_TOP -> {
                titleConfig.fontFamily = "mipro-bold"
                subtitleConfig.location = SubtitleConfig.SubtitleLocation.TOP_BELOW
                RightTopTextProcessor(titleConfig, subtitleConfig)
            }

            CornerType.LEFT_BOTTOM -> {
                titleConfig.fontFamily = "mipro-bold"
                subtitleConfig.location = SubtitleConfig.SubtitleLocation.BOTTOM_ABOVE
                LeftBottomTextProcessor(titleConfig, subtitleConfig)
            }

            else -> {
                titleConfig.fontFamily = "miclock-qinghe-75w"
                subtitleConfig.location = SubtitleConfig.SubtitleLocation.BOTTOM_ABOVE
                RightBottomTextProcessor(titleConfig, subtitleConfig)
            }
        }
    }

    /**
     * This overrides any earlier choice. createTextProcessor keeps any non-null value, so calling
     * this first decides the corner it will use.
     */
    fun presetCornerType(cornerType: CornerType) {
        this.cornerType = cornerType
        DefaultLogger.d("Recommend_Template", "presetCornerType -- cornerType[$cornerType]")
    }

    fun findCorner(width: Float, height: Float, target: RectF): CornerType {
        DefaultLogger.d("Recommend_Template", "findCorner -- width[$width], height[$height], target[$target]")
        // 左上角区域
        val leftTop = 0f
        val halfWidth = width / 2f
        val halfHeight = height / 2f
        val regionBounds =
            RectF(0f, 0f, halfWidth, halfHeight)
        // Each quadrant scores only when one test point lies inside it (RectF.contains excludes
        // the right and bottom edges); otherwise its score stays 0. The other three quadrants test
        // points built from left + right and top + bottom.
        val leftTopSize = if (regionBounds.contains(target.left, target.top)) {
            (regionBounds.right - target.left) * (regionBounds.bottom - target.top)
        } else leftTop

        // 右上角区域
        val rightTop = 0f
        regionBounds.set(halfWidth, 0f, width, halfHeight)
        val rightTopSize = if (regionBounds.contains(target.left + target.right, target.top)) {
            (target.left + target.right - regionBounds.left) * (regionBounds.bottom - target.top)
        } else rightTop

        // 左下角区域
        val leftBottom = 0f
        regionBounds.set(0f, halfHeight, halfWidth, height)
        val leftBottomSize = if (regionBounds.contains(target.left, target.top + target.bottom)) {
            (regionBounds.right - target.left) * (target.top + target.bottom - regionBounds.top)
        } else leftBottom

        // 右下角区域
        val rightBottom = 0f
        regionBounds.set(halfWidth, halfHeight, width, height)
        val rightBottomSize =
            if (regionBounds.contains(target.left + target.right, target.top + target.bottom)) {
                (target.left + target.right - regionBounds.left) * (target.top + target.bottom - regionBounds.top)
            } else rightBottom

        // 文字放在与目标重叠面积最大区域相对的角
        return when (maxOf(leftTopSize, rightTopSize, leftBottomSize, rightBottomSize)) {
            leftTopSize -> CornerType.RIGHT_BOTTOM
            rightTopSize -> CornerType.LEFT_BOTTOM
            leftBottomSize -> CornerType.RIGHT_TOP
            rightBottomSize -> CornerType.LEFT_TOP
            else -> CornerType.RIGHT_BOTTOM
        }
    }

    fun randomCorner(): CornerType {
        DefaultLogger.d("Recommend_Template", "randomCorner")
        // Picks uniformly among all CornerType constants using Kotlin's default Random.
        return CornerType.values().random()
    }

    override fun enableDepth(): Boolean {
        return true
    }
}
