/*
 * Composes a widget picture in one pass: the setters store an optional image processor, text
 * processor and subject cut-out, each returning this so calls chain, and collect draws them onto a
 * new bitmap. The layers go base photo, then text, then the cut-out on top, so the subject can
 * cover the text. A layer whose part was never set is not drawn.
 */
package com.miui.gallery.gallerywidget.recommend.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import com.miui.gallery.GalleryApp
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor
import com.miui.gallery.gallerywidget.recommend.effect.processor.TextProcessor
import com.miui.gallery.gallerywidget.recommend.template.TemplateSizeConfig

class EffectDecorator(private val bitmap: Bitmap) {
    private var segment: Bitmap? = null
    private var depthGuideOnly = false
    private var textProcessor: TextProcessor? = null
    private var imageProcessor: ImageProcessor? = null

    fun setTextProcessor(textProcessor: TextProcessor): EffectDecorator {
        this.textProcessor = textProcessor
        return this
    }

    fun setImageProcessor(imageProcessor: ImageProcessor): EffectDecorator {
        this.imageProcessor = imageProcessor
        return this
    }

    /**
     * With depthGuideOnly true the cut-out is kept, but collect does not draw it.
     */
    fun depth(segment: Bitmap, depthGuideOnly: Boolean = false): EffectDecorator {
        this.segment = segment
        this.depthGuideOnly = depthGuideOnly
        return this
    }

    fun collect(widgetSize: WidgetSize, outputSize: Size?): Bitmap {
        var size = outputSize
        if (size == null) {
            size = TemplateSizeConfig.getWidgetRealSize(widgetSize)
        }
        var width = size.width
        var height = size.height
        // Only SIZE_8_4 doubles both sides, so a 400x200 size gives an 800x400 bitmap. The text
        // scale below still compares outputSize, not these doubled sides.
        if (widgetSize == WidgetSize.SIZE_8_4) {
            width = width * 2
            height = height * 2
        }
        var padding = TemplateSizeConfig.getTemplatePadding(widgetSize)
        val output = Bitmap.createBitmap(width, height, bitmap.config!!)
        val canvas = Canvas(output)
        imageProcessor?.draw(canvas, bitmap, width, height)
        textProcessor?.run {
            // A scale of exactly 1 becomes null, so text size and padding stay as the template set
            // them.
            val scale = calculateScale(outputSize, widgetSize).let { scale ->
                if (scale == 1f) null else scale
            }
            scale?.let { scaleValue ->
                scaleTextSize(scaleValue)
                padding = (padding * scaleValue).toInt()
            }
            draw(canvas, output, padding)
        }

        // The cut-out goes through the same image processor, over the text. Without an image
        // processor it is not drawn.
        segment?.takeIf { !depthGuideOnly }?.run {
            imageProcessor?.draw(canvas, this, width, height)
        }
        return output
    }

    /**
     * Returns 1 when no output size is given or when it equals the widget's real size.
     */
    private fun calculateScale(outputSize: Size?, templateType: WidgetSize): Float {
        if (outputSize == null) return 1f
        val outWidth = outputSize.width
        val outHeight = outputSize.height
        val wdithgetWith = templateType.getRealWidth(GalleryApp.sGetAndroidContext())
        val widgetHeight = templateType.getRealHeight(GalleryApp.sGetAndroidContext())
        if (outWidth == wdithgetWith && outHeight == widgetHeight) {
            return 1f
        }
        // Picks the larger of the two ratios. For a 100x50 widget and a 100x100 output, 100*100 >
        // 100*50, so the scale is 100/50 = 2 rather than 100/100 = 1.
        val scale = if (wdithgetWith * outHeight > outWidth * widgetHeight) {
            outHeight.toFloat() / widgetHeight
        } else {
            outWidth.toFloat() / wdithgetWith
        }
        return scale
    }
}
