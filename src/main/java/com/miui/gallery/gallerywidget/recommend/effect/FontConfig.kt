/*
 * Gives the text sizes that the recommended-widget templates draw with, picked by template, widget
 * size and whether the device is a pad. Only the EMPTY template reads its sizes from dimension
 * resources, in pixels. The other templates return fixed numbers, and in each pair the pad value
 * is the larger.
 */
package com.miui.gallery.gallerywidget.recommend.effect

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize.SIZE_2_2
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize.SIZE_2_3
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize.SIZE_4_2
import com.miui.gallery.gallerywidget.recommend.template.TemplateType
import com.miui.gallery.util.BaseBuildUtil

object FontConfig {
    /**
     * 0 on a pad, 1 otherwise.
     */
    val textTypedValue: Int
        get() = if (BaseBuildUtil.isPad()) 0 else 1

    fun getTitleTextSize(templateType: TemplateType, widgetSize: WidgetSize): Float {
        val isPad = BaseBuildUtil.isPad()
        return when (templateType) {
            TemplateType.EMPTY -> {
                // SIZE_2_2 and SIZE_2_3 take the small title dimension; every other size takes the
                // recommend title dimension.
                GalleryApp.sGetAndroidContext().resources.getDimensionPixelSize(when (widgetSize) {
                    SIZE_2_2, SIZE_2_3 -> R.dimen.gallery_widget_title_font_size_small
                    else -> R.dimen.gallery_widget_recommend_title_size
                }).toFloat()
            }

            // CORNER uses one value for the three small sizes and another for every larger one.
            TemplateType.CORNER -> when (widgetSize) {
                SIZE_2_2, SIZE_2_3, SIZE_4_2 -> if (isPad) 25f else 15f
                else -> if (isPad) 44f else 28f
            }

            TemplateType.CENTER_TOP -> when (widgetSize) {
                SIZE_2_2, SIZE_2_3 -> if (isPad) 44f else 26f
                SIZE_4_2 -> if (isPad) 64f else 38f
                else -> if (isPad) 96f else 54f
            }

            // On a pad, CENTER gives SIZE_2_3 112 against 84 for SIZE_2_2 and SIZE_4_2, while a
            // phone keeps 50 for all three.
            TemplateType.CENTER -> when (widgetSize) {
                SIZE_2_2, SIZE_4_2 -> if (isPad) 84f else 50f
                SIZE_2_3 -> if (isPad) 112f else 50f
                else -> if (isPad) 158f else 90f
            }
        }
    }

    fun getSubtitleTextSize(templateType: TemplateType, widgetSize: WidgetSize, needScale: Boolean = false): Float {
        val isPad = BaseBuildUtil.isPad()
        return when (templateType) {
            TemplateType.CORNER -> when (widgetSize) {
                SIZE_2_2, SIZE_2_3, SIZE_4_2 -> if (isPad) 17f else 10f
                else -> if (isPad) 22f else 14f
            }

            TemplateType.CENTER_TOP -> when (widgetSize) {
                SIZE_2_2, SIZE_2_3, SIZE_4_2 -> if (isPad) 17f else 10f
                else -> if (isPad) 24f else 14f
            }

            TemplateType.CENTER -> when (widgetSize) {
                // needScale only matters on a phone at the three small sizes, where it moves 13 to
                // 14. Pads stay at 30, and larger sizes on a phone at 17.
                SIZE_2_2, SIZE_2_3, SIZE_4_2 -> if (isPad) 30f else if (needScale) 14f else 13f
                else -> if (isPad) 30f else 17f
            }

            // The subtitle dimension is the same for every widget size, and needScale has no
            // effect here.
            TemplateType.EMPTY -> GalleryApp.sGetAndroidContext().resources.getDimensionPixelSize(R.dimen.gallery_widget_recommend_description_size).toFloat()
        }
    }
}
