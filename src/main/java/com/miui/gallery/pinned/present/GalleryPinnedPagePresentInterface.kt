/*
 * Contract for the pinned page presenter: attach a view, detach it, and supply a drag callback
 * that may be null.
 */
package com.miui.gallery.pinned.present

import com.miui.gallery.pinned.view.GalleryGridPageViewInterface
import com.miui.itemdrag.RecyclerViewDragItemManager

interface GalleryPinnedPagePresentInterface {
    /**
     * 关联页面
     */
    fun attach(pinView: GalleryGridPageViewInterface)

    /**
     * 解除关联页面
     */
    fun detachView()

    /**
     * 拖拽回调
     */
    fun getDragItemTouchCallback(): RecyclerViewDragItemManager.OnDragCallback?
}
