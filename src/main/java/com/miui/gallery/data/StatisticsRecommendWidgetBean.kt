/*
 * Data holder of recommended widget fields, all of them nullable.
 */
package com.miui.gallery.data

data class StatisticsRecommendWidgetBean(
    val widget_provider_name: String?,
    val widget_size: String?,
    val photo_count: Int?,
    val component_tag: String?
)
