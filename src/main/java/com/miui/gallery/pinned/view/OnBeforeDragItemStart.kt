/*
 * Prepares the long-press menu before a pinned item is dragged. The album for the pinned
 * collection is queried in the caller's coroutine context. The album, a fresh empty menu list and
 * the drag target then go to the menu builder on the main dispatcher.
 */
package com.miui.gallery.pinned.view

import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.pinned.utils.ChildMenuInterface
import com.miui.gallery.ui.pinned.model.PinnedCollections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryPinnedGridPageView.onBeforeDragItemStart(
    focusPinned: PinnedCollections,
    viewHolder: RecyclerView.ViewHolder,
    position: Int
) {
    val menuInfos = ArrayList<ChildMenuInterface>()
    val album = AlbumDataHelper.queryAlbumForPinned(context, focusPinned.localCollectionId)
    withContext(Dispatchers.Main) { onBeforeDragItemStartMenu(album, menuInfos, viewHolder, focusPinned, position) }
}
