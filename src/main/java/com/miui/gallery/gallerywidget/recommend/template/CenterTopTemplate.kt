/*
 * Builds the centre-top recommend style. The source bitmap goes through an EffectDecorator holding
 * a new ImageProcessor, the optional text processor and, when a mask is supplied, a depth pass.
 * collect then renders it for widgetSize and preferredSize. createTextProcessor always returns a
 * CenterTopTextProcessor, and enableDepth reports true.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.recommend.effect.EffectDecorator
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.processor.CenterTopTextProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor

class CenterTopTemplate(
    widgetSize: IWidgetProviderConfig.WidgetSize,
    preferredSize: Size?
) : RecommendTemplate(widgetSize, preferredSize) {

    override fun getType(): TemplateType {
        return TemplateType.CENTER_TOP
    }

    override fun addEffect(source: Bitmap, mask: Bitmap?, textProcessor: TextProcessor?): Bitmap {
        return EffectDecorator(source)
            .setImageProcessor(ImageProcessor())
            .apply {
                textProcessor?.let {
                    setTextProcessor(it)
                }
                mask?.let {
                    // This uses the one-argument depth call, while CornerTemplate and
                    // EmptyTemplate pass true as a second argument. With a null mask, the result
                    // has no depth step at all.
                    depth(mask)
                }
            }.collect(widgetSize, preferredSize)
    }

    override fun createTextProcessor(
        originalSize: Size,
        target: RectF?,
        titleConfig: TitleConfig,
        subtitleConfig: SubtitleConfig
    ): TextProcessor {
        // 当前放在上部居中
        return CenterTopTextProcessor(
            titleConfig, subtitleConfig
        )
    }

    override fun enableDepth(): Boolean {
        return true
    }
}
