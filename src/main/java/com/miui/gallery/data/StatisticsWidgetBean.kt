/*
 * Immutable record of one widget's statistics: provider name, size, photo count held as text, and
 * its photo records, all nullable.
 */
package com.miui.gallery.data

data class StatisticsWidgetBean(
    @JvmField val widget_provider_name: String?,
    @JvmField val widget_size: String?,
    @JvmField val photo_count: String?,
    @JvmField val widget_photos: List<StatisticsPhotoBean>?
)
