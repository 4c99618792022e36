/*
 * Data holder of per-photo text and widget fields; only font_color and font_color_hsl_lightness
 * are non-null.
 */
package com.miui.gallery.data

data class StatisticsPhotoBean(
    val photo_index: Int?,
    val font_type: String?,
    val text_length: String?,
    val text_position: String?,
    val font_color: String,
    val font_color_hsl_lightness: String,
    val widget_depth_status: String?
)
