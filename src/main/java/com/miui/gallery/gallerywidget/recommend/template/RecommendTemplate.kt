/*
 * Turns a card's photo into widget images with a title and subtitle overlay. Each of the three
 * entry points first crops the photo and stops early with only that crop when text is hidden.
 * Otherwise, depth-enabled subclasses load a segment cutout and subject rect from the database.
 * Title and subtitle configs are then built by template type, and the subclass creates a
 * TextProcessor from them. The slice paths draw text as a separate layer sized to the widget and
 * may return the cutout as a third layer, while apply merges everything into one bitmap through
 * addEffect; for corner templates the corner type is preset before the processor is created.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size

import com.miui.gallery.GalleryApp
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.gallerywidget.recommend.effect.CornerType
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor
import com.miui.gallery.gallerywidget.recommend.util.CardImage
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDataHelper
import com.miui.gallery.glide.util.DefaultLogger

/**
 * 文字叠加模板的基类。展示文字信息的模板继承此类
 */
abstract class RecommendTemplate(
    val widgetSize: WidgetSize,
    val preferredSize: Size? // 为空时使用小部件实际尺寸
) {
    /**
     * When true, every apply path looks up segment data, and its cutout and subject rect reach the
     * text processor and the output.
     */
    abstract fun enableDepth(): Boolean

    /**
     * Selects the branch in createTextConfig and decides whether a corner type is preset and
     * whether the segment layer is returned.
     */
    abstract fun getType(): TemplateType

    /**
     * Returns null when the crop fails; unlike sliceApply, it also presets the corner type from
     * cornerTypeName for CORNER templates.
     */
    fun sliceApplyForEdit(card: CardImage, hideTitle: Boolean, cornerTypeName: String?): Result? {
        // 切片拼图，这里只用创建对应模板的TextProcessor即可
        val originImage = cropImage(card.filePath, card.cropRegion) ?: return null
        // With hideTitle the result holds only the crop: no text layer, no segment layer and a
        // null corner type.
        if (hideTitle) {
            DefaultLogger.i(TAG, "slice apply but hideTitle, just return originBitmap for widgetId[${card.widgetId}]")
            return Result(originImage, null, null)
        }

        // A null result here means the text processor gets no subject rect and no segment layer is
        // returned.
        val segmentResult = when {
            enableDepth() -> imageSegment(card.filePath, card.cropRegion)
            else -> null
        }

        val (titleText, subtitleText) = createTextConfig(card.title, card.description, card.scenarioId, card.recordStartTime)
        // The cast relies on getType() returning CORNER only for CornerTemplate instances, which
        // is how TemplateFactory builds them.
        if (getType() == TemplateType.CORNER) {
            // Null, empty or unknown names fall back to RIGHT_BOTTOM; enum valueOf throws for any
            // name that is not an exact constant name, and that exception is caught below.
            val type = if(!cornerTypeName.isNullOrEmpty()){
                try {
                    CornerType.valueOf(cornerTypeName)
                } catch (t: Exception) {
                    // 报错或者无效，使用默认值，容错
                    DefaultLogger.i(TAG,
                        "slice apply preset cornerType, but value[$cornerTypeName] is invalidate")
                    CornerType.RIGHT_BOTTOM
                }
            } else {
                DefaultLogger.i(TAG, "slice apply preset cornerType, use default RIGHT_BOTTOM")
                CornerType.RIGHT_BOTTOM
            }
            (this as CornerTemplate).presetCornerType(type)
        }
        // The processor is sized from the card's own width and height, not from the widget.
        val textProcessor = createTextProcessor(Size(card.width, card.height), segmentResult?.second, titleText, subtitleText)
        // SIZE_8_4 按两倍尺寸绘制文字
        val widgetRealSize = TemplateSizeConfig.getWidgetRealSize(widgetSize)
        var width = widgetRealSize.width
        var height = widgetRealSize.height
        // The text canvas is doubled only for SIZE_8_4, so a real size of 800x400 would be drawn
        // at 1600x800.
        if(widgetSize == WidgetSize.SIZE_8_4){
            width *= 2
            height *= 2
        }
        val textImage = textProcessor.draw(originImage, width, height, TemplateSizeConfig.getTemplatePadding(widgetSize))
        // Corner templates never return the segment layer, even when depth data was found.
        val siteImage =  if(getType() != TemplateType.CORNER) segmentResult?.first else null
        return Result(originImage, textImage, siteImage, textProcessor.getCornerType())
    }

    /**
     * Same flow as sliceApplyForEdit, but no corner type is preset here.
     */
    fun sliceApply(card: CardImage, hideTitle: Boolean): Result? {
        // 切片拼图，这里只用创建对应模板的TextProcessor即可
        val originImage = cropImage(card.filePath, card.cropRegion) ?: return null
        if (hideTitle) {
            DefaultLogger.i(TAG, "slice apply but hideTitle, just return originBitmap for widgetId[${card.widgetId}]")
            return Result(originImage, null, null)
        }

        val segmentResult = when {
            enableDepth() -> imageSegment(card.filePath, card.cropRegion)
            else -> null
        }

        val (titleText, subtitleText) = createTextConfig(card.title, card.description, card.scenarioId, card.recordStartTime)
        val textProcessor = createTextProcessor(Size(card.width, card.height), segmentResult?.second, titleText, subtitleText)
        // SIZE_8_4 按两倍尺寸绘制文字
        val widgetRealSize = TemplateSizeConfig.getWidgetRealSize(widgetSize)
        var width = widgetRealSize.width
        var height = widgetRealSize.height
        if(widgetSize == WidgetSize.SIZE_8_4){
            width *= 2
            height *= 2
        }
        val textImage = textProcessor.draw(originImage, width, height, TemplateSizeConfig.getTemplatePadding(widgetSize))
        val siteImage = if(getType() != TemplateType.CORNER) segmentResult?.first else null
        return Result(originImage, textImage, siteImage, textProcessor.getCornerType())
    }

    /**
     * Note that showTitle has the opposite sense of hideTitle in the slice paths; the result
     * carries a single merged bitmap, and textImage and segmentImage are null.
     */
    fun apply(cardImage: CardImage, showTitle: Boolean, cornerTypeName: String?): Result? {
        val originImage = cropImage(cardImage.filePath, cardImage.cropRegion) ?: return null
        if (!showTitle) {
            DefaultLogger.i(TAG, "apply but hideTitle, just return originBitmap for mamlId[${cardImage.mamlId}]")
            // Without a title, the crop is scaled for preferredSize when given, otherwise for the
            // widget's real width and height.
            return preferredSize?.let {
                val optimalBitmap = CustomWidgetUtil.getMamlOptimalBitmap(
                    originImage,
                    it.width,
                    it.height
                )
                Result(optimalBitmap!!, null, null)
            } ?: run {
                val optimalBitmap = CustomWidgetUtil.getMamlOptimalBitmap(
                    originImage,
                    widgetSize.getRealWidth(GalleryApp.sGetAndroidContext()),
                    widgetSize.getRealHeight(GalleryApp.sGetAndroidContext())
                )
                Result(optimalBitmap!!, null, null)
            }
        }

        val segmentResult = when {
            enableDepth() -> imageSegment(cardImage.filePath, cardImage.cropRegion)
            else -> null
        }

        val (titleText, subtitleText) = createTextConfig(cardImage.title, cardImage.description, cardImage.scenarioId, cardImage.recordStartTime)
        if (getType() == TemplateType.CORNER) {
            val type = if(!cornerTypeName.isNullOrEmpty()){
                try {
                    CornerType.valueOf(cornerTypeName)
                } catch (t: Exception) {
                    // 报错或者无效，使用默认值，容错
                    DefaultLogger.i(TAG, "apply preset cornerType, but value[$cornerTypeName] is invalidate")
                    CornerType.RIGHT_BOTTOM
                }
            } else {
                DefaultLogger.i(TAG, "apply preset cornerType, use default RIGHT_BOTTOM")
                CornerType.RIGHT_BOTTOM
            }
            (this as CornerTemplate).presetCornerType(type)
        }

        val width = cardImage.width
        val height = cardImage.height
        val textProcessor = createTextProcessor(Size(width, height), segmentResult?.second, titleText, subtitleText)
        // depthBitmap is null when depth is disabled or no segment data exists.
        val bitmap = addEffect(originImage, segmentResult?.first, textProcessor)
        val cornerType = textProcessor.getCornerType()
        return Result(bitmap, null, null, cornerType)
    }

    abstract fun addEffect(originImage: Bitmap, depthBitmap: Bitmap?, textProcessor: TextProcessor?): Bitmap
    /**
     * Receives the template's own title and subtitle configs from createTextConfig and a subject
     * rect that may be null.
     */
    abstract fun createTextProcessor(size: Size, subjectRect: RectF?, titleConfig: TitleConfig, subtitleConfig: SubtitleConfig): TextProcessor

    /**
     * EMPTY, CORNER and CENTER_TOP pair the title with the formatted description; only CENTER has
     * special cases, chosen by scenarioId.
     */
    fun createTextConfig(title: String, description: String, scenarioId: Int, recordStartTime: Long): Pair<TitleConfig, SubtitleConfig> = when (getType()) {
        TemplateType.EMPTY -> Pair(
            TitleConfig.emptyStatus(title, widgetSize),
            SubtitleConfig.emptyStatus(SubtitleConfig.format(description), widgetSize)
        )

        TemplateType.CORNER -> Pair(
            TitleConfig.corner(title, widgetSize),
            SubtitleConfig.corner(SubtitleConfig.format(description), widgetSize)
        )

        TemplateType.CENTER_TOP -> Pair(
            TitleConfig.centerTop(title, widgetSize),
            SubtitleConfig.centerTop(SubtitleConfig.format(description), widgetSize)
        )

        TemplateType.CENTER -> {
            when {
                // Season cards ignore the card title: the title becomes the season and the
                // subtitle the year, both taken from recordStartTime and description.
                TemplateType.isSeason(scenarioId) -> {
                    val year = SubtitleConfig.extractYear(recordStartTime, description)
                    val season = SubtitleConfig.extractSeason(recordStartTime, description)
                    Pair(
                        TitleConfig.centerSeason(season, widgetSize),
                        SubtitleConfig.center(year, widgetSize, true)
                    )
                }

                // Annual cards swap roles: the year becomes the title and the original title
                // becomes the subtitle.
                TemplateType.isAnnual(scenarioId) -> {
                    val year = SubtitleConfig.extractYear(recordStartTime, description)
                    Pair(
                        TitleConfig.centerAnnual(year, widgetSize),
                        SubtitleConfig.centerAnnual(title, widgetSize)
                    )
                }

                else -> {
                    Pair(
                        TitleConfig.center(title, widgetSize),
                        SubtitleConfig.center(SubtitleConfig.format(description), widgetSize)
                    )
                }
            }
        }
    }

    /**
     * Queries the database for this single path and uses only the first entry; it returns null
     * when there is no entry, the segment path is empty or the crop fails.
     */
    fun imageSegment(imagePath: String?, cropRegion: RectF?): Pair<Bitmap, RectF>? {
        val widgetSegmentData = WidgetSegmentDataHelper.getSegmentListFromDB(listOf(imagePath))?.getOrNull(0)
        widgetSegmentData?.let {
            DefaultLogger.i(TAG, "imageSegment -- segment path: ${it.segmentBitmapFilePath}")
            if(it.segmentBitmapFilePath.isNullOrEmpty()){
                return null
            }
             // The cutout is cropped with the same region as the photo, but with fitOrientation
             // set.
             cropImage(it.segmentBitmapFilePath, cropRegion, true)?.let { bitmap ->
                 val rectArray = it.subjectRectArray!!
                 // The subject array is read in RectF order: left, top, right, bottom.
                 return bitmap to RectF(rectArray[0], rectArray[1], rectArray[2], rectArray[3])
            }
        }
        return null
    }

    /**
     * Both the photo and the cutout are loaded at the Glide override size derived from widgetSize.
     */
    fun cropImage(imagePath: String?, cropRegion: RectF?, fitOrientation: Boolean = false): Bitmap? =
        GalleryWidgetUtils.getCropBitmapFitOrientation(imagePath, cropRegion,
            GalleryWidgetUtils.getGlideOverrideSize(widgetSize), fitOrientation
        )

    /**
     * originalImage is always set; textImage and segmentImage come only from the slice paths, and
     * cornerType is null whenever the title is hidden.
     */
    data class Result constructor(
        val originalImage: Bitmap,
        val textImage: Bitmap?,
        val segmentImage: Bitmap?,
        val cornerType: CornerType? = null,
    )

    companion object {
        private const val TAG = "Recommend_Template"
    }
}
