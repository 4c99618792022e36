/*
 * Removes a pinned collection through the shared operation manager and shows a removal toast only
 * when that call reports success; a false result shows nothing.
 */
package com.miui.gallery.pinned.view

import com.miui.gallery.R
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils

fun GalleryPinnedGridPageView.deletePinnedFromMenu(focusPinned: PinnedCollections) {
    if (PinnedOperationManager.getInstance().deletePinnedOperation(focusPinned)) {
        ToastUtils.makeText(context, ResourceUtils.getString(R.string.featured_remove_common_album))
    }
}
