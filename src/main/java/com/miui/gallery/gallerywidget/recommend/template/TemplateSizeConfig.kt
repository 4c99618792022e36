/*
 * Supplies the widget pixel size and text padding that the RecommendTemplate slice paths use for
 * drawing text.
 */
package com.miui.gallery.gallerywidget.recommend.template

import android.util.Size

import com.miui.gallery.GalleryApp
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ConvertUtils

object TemplateSizeConfig {

    /**
     * Both dimensions are resolved through the application context, so no Context parameter is
     * needed.
     */
    fun getWidgetRealSize(widgetSize: WidgetSize) : Size {
        return Size(widgetSize.getRealWidth(GalleryApp.sGetAndroidContext()),
            widgetSize.getRealHeight(GalleryApp.sGetAndroidContext()))
    }

    /**
     * On pads the values are fixed raw pixels of 30 or 25; on phones 20 or 15 dp are converted to
     * pixels, and SIZE_4_4 gets the larger value in both cases.
     */
    fun getTemplatePadding(widgetSize: WidgetSize): Int {
        return if (BaseBuildUtil.isPad()) {
            when (widgetSize) {
                WidgetSize.SIZE_4_4 -> 30
                else -> 25
            }
        } else {
            when (widgetSize) {
                WidgetSize.SIZE_4_4 -> ConvertUtils.dp2px(20)
                else -> ConvertUtils.dp2px(15)
            }
        }
    }
}
