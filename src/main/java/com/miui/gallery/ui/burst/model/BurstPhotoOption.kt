/*
 * Five save and export choices for burst and time-burst photos.
 */
package com.miui.gallery.ui.burst.model

enum class BurstPhotoOption {
    BURST_SAVE_SELECTED,
    BURST_SAVE_ALL,
    TIME_BURST_EXPORT_VIDEO,
    TIME_BURST_EXPORT_ALL,
    TIME_BURST_EXPORT_SELECTED
}
