/*
 * Shows the people merge menu for a pinned album when FeaturedMenuHelper reports that merging is
 * supported, switching to the main thread only to display it.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import miuix.appcompat.widget.PopupMenu

suspend fun showPeopleMenuIfMerged(
    fragment: FeaturedFragment?,
    itemData: BaseChildItemData?,
    menu: PopupMenu
) {
    if (fragment == null) {
        return
    }
    if (fragment.isDetached) {
        return
    }
    // The cast throws if itemData is null or not a PinnedAlbumItemData; the support check runs on
    // the caller's dispatcher.
    val albumItemData = itemData as PinnedAlbumItemData
    val isSupportMerge = FeaturedMenuHelper.isSupportMerge(albumItemData, fragment)
    if (isSupportMerge) {
        withContext(Dispatchers.Main) {
            showPeopleMenuOnMainThread(menu, itemData)
        }
    }
}
