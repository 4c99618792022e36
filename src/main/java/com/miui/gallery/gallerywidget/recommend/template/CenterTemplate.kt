/*
 * Renders the centred recommend widget style. addEffect wraps the source bitmap in an
 * EffectDecorator with a new ImageProcessor and, when one is given, the text processor from
 * createTextProcessor. It then collects a bitmap sized for widgetSize and preferredSize. Depth is
 * reported as disabled, and the mask argument is never applied.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.recommend.effect.EffectDecorator
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.processor.CenterTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor

class CenterTemplate(
    widgetSize: IWidgetProviderConfig.WidgetSize,
    preferredSize: Size?
) : RecommendTemplate(widgetSize, preferredSize) {

    override fun getType(): TemplateType {
        return TemplateType.CENTER
    }

    override fun addEffect(source: Bitmap, mask: Bitmap?, textProcessor: TextProcessor?): Bitmap {
        return EffectDecorator(source)
            .setImageProcessor(ImageProcessor())
            .apply {
                // With a null text processor, the decorator is collected with only the image
                // processor set.
                textProcessor?.let {
                    setTextProcessor(it)
                }
            }.collect(widgetSize, preferredSize)
    }

    override fun createTextProcessor(
        originalSize: Size,
        target: RectF?,
        titleConfig: TitleConfig,
        subtitleConfig: SubtitleConfig
    ): TextProcessor {
        // The third argument is true only for SIZE_4_4 widgets. The title and subtitle configs are
        // passed through unchanged.
        return CenterTextProcessor(
            titleConfig, subtitleConfig, widgetSize == IWidgetProviderConfig.WidgetSize.SIZE_4_4
        )
    }

    override fun enableDepth(): Boolean {
        return false
    }
}
