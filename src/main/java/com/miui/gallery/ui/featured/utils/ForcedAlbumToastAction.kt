/*
 * Toasts a pin attempt's result: a forced-album message on success, otherwise a generic failure
 * message.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.R
import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils

internal fun showPinResult(
    limit: Boolean,
    success: Boolean,
    fragment: GalleryFragment
) {
    // A limit hit shows no toast at all, whatever success is.
    if (limit) return
    val toastTip = ResourceUtils.getString(
        if (success) {
            R.string.album_already_forced_common
        } else {
            R.string.operation_failed
        }
    )
    ToastUtils.makeText(fragment.requireContext(), toastTip)
}
