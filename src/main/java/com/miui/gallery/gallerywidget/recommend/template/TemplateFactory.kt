/*
 * Maps each TemplateType to its RecommendTemplate subclass, passing through the widget size and
 * the optional preview size, which becomes preferredSize; because the when is exhaustive, any new
 * TemplateType must be added here before the code compiles.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.util.Size

import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize

object TemplateFactory {
    @JvmStatic
    @JvmOverloads
    fun create(type: TemplateType, widgetSize: WidgetSize, previewSize: Size? = null): RecommendTemplate {
        return when (type) {
            TemplateType.EMPTY -> EmptyTemplate(widgetSize, previewSize)
            TemplateType.CORNER -> CornerTemplate(widgetSize, previewSize)
            TemplateType.CENTER -> CenterTemplate(widgetSize, previewSize)
            TemplateType.CENTER_TOP -> CenterTopTemplate(widgetSize, previewSize)
        }
    }
}
