/*
 * Makes the merge item of a popup menu visible.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.R
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import miuix.appcompat.widget.PopupMenu

internal fun showPeopleMenuOnMainThread(menu: PopupMenu?, itemData: BaseChildItemData) {
    // A null menu or a missing item leaves the menu unchanged.
    menu?.menu?.findItem(R.id.menu_merge_album_title)?.apply {
        isVisible = true
        // Throws unless itemData is a PinnedAlbumItemData; only type 14 changes the item's title.
        if ((itemData as PinnedAlbumItemData).mType == 14) {
            setTitle(R.string.merge_album)
        }
    }
}
