/*
 * Eleven burst photo dialog kinds: options, network, delete, processing, resolution, download,
 * compression and save failure.
 */
package com.miui.gallery.ui.burst.model

enum class BurstPhotoDialogType {
    OPTIONS,

    NETWORK_UNCONNECTED,

    NETWORK_METERED,

    NETWORK_CTA,

    DELETE_CONFIRM,

    DELETE_ERROR,

    PROCESSING,

    RESOLUTION,

    DOWNLOAD,

    VIDEO_COMPRESS,

    SAVE_FAILED
}
