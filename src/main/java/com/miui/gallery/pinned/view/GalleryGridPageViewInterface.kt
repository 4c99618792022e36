/*
 * Declares what a grid page view of pinned collections must provide: binding to a pinned-page
 * presenter, receiving full or single-item data updates, and drag-to-reorder hooks.
 */
package com.miui.gallery.pinned.view

import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.pinned.present.GalleryPinnedPagePresentInterface
import com.miui.gallery.ui.pinned.model.PinnedCollections

interface GalleryGridPageViewInterface {
    fun init(view: View?)

    fun bindPresent(present: GalleryPinnedPagePresentInterface?)

    fun unBindPresent()

    fun doRefreshSpanCount(spanCount: Int)

    fun onDestroy()

    fun onConfigurationChanged(newConfig: Configuration?)

    fun refreshUI(data: MutableList<PinnedCollections>)

    fun changeUI(item: PinnedCollections?, pos: Int)

    fun changeDragStatus(dragStatus: Boolean, openDrag: Boolean)

    /**
     * Positions here are group positions, while moveData takes plain positions.
     */
    fun canDrag(viewHolder: RecyclerView.ViewHolder?,  fromGroupPosition: Int,  toGroupPosition: Int): Boolean

    /**
     * The flag tells whether the move comes from dragging an item.
     */
    fun moveData(fromPosition: Int,  toPosition: Int, isDragItem: Boolean)

    /**
     * The return type is nullable, so callers must handle null as well as an empty list.
     */
    fun getPinnedList(): List<PinnedCollections>?

    fun tryOpenDragMode(): Boolean

    fun onFirstMoveWhenDragItem()

    fun onBeforeDragItemStart(viewHolder: RecyclerView.ViewHolder?)

    fun getTouchSlop(): Int
}
