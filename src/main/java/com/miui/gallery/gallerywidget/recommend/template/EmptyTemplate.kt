/*
 * Produces the empty-status widget. createTextProcessor returns an EmptyStatusTextProcessor built
 * from the given configs. addEffect runs the source through an EffectDecorator with a new
 * ImageProcessor, the optional text processor and, when a mask is passed, a depth pass. It then
 * collects the bitmap for widgetSize and preferredSize.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.recommend.effect.EffectDecorator
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.processor.EmptyStatusTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor

class EmptyTemplate(
    widgetSize: IWidgetProviderConfig.WidgetSize,
    preferredSize: Size?
) : RecommendTemplate(widgetSize, preferredSize) {

    override fun getType(): TemplateType {
        return TemplateType.EMPTY
    }

    override fun addEffect(source: Bitmap, mask: Bitmap?, textProcessor: TextProcessor?): Bitmap {
        return EffectDecorator(source)
            .setImageProcessor(ImageProcessor())
            .apply {
                // Without a text processor, only image processing is applied.
                textProcessor?.let {
                    setTextProcessor(it)
                }
                // This depth step runs whenever a mask is passed, even though enableDepth here
                // returns false.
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
        return EmptyStatusTextProcessor(titleConfig, subtitleConfig)
    }

    override fun enableDepth(): Boolean {
        return false
    }
}
