/*
 * Toasts the outcome of removing an album from the common set.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.R
import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils

/**
 * Any false result, whatever its cause, gets the generic failure text.
 */
internal fun unpinResult(result: Boolean, fragment: GalleryFragment) {
    val string = ResourceUtils.getString(
        if (result) R.string.featured_remove_common_album else R.string.operation_failed
    )
    ToastUtils.makeText(fragment.requireContext(), string)
}
