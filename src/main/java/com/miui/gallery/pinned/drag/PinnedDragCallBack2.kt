/*
 * Relays drag events from RecyclerViewDragItemManager to the grid page view, which is held through
 * a WeakReference so the callback does not keep it alive; if the view has been collected, most
 * callbacks return early or return a fixed value. onDragItemStarted records the touch start point,
 * and onTouchMoveWhenStartDrag compares later touches against it. The first move beyond the view's
 * touch slop sets isMoved and notifies the view once, and onDragItemEnd clears isMoved for the
 * next drag.
 */
package com.miui.gallery.pinned.drag

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.pinned.view.GalleryGridPageViewInterface
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.ViewUtils
import com.miui.itemdrag.RecyclerViewDragItemManager

import java.lang.ref.WeakReference

class PinnedDragCallBack2(mPinnedView: GalleryGridPageViewInterface) : RecyclerViewDragItemManager.OnDragCallback {
    var isMoved: Boolean = false
    private val viewRef: WeakReference<GalleryGridPageViewInterface> = WeakReference(mPinnedView)
    private var mDragItemStartX = 0
    private var mDragItemStartY = 0

    override fun onBeforeDragItemStart(holder: RecyclerView.ViewHolder?): Boolean {
        // If the view is gone, this returns true directly rather than the default from super.
        val ggpvi = viewRef.get() ?: return true

        ggpvi.onBeforeDragItemStart(holder)

        return super.onBeforeDragItemStart(holder)
    }

    override fun onTouchMoveWhenStartDrag(x: Int, y: Int) {
        val ggpvi = viewRef.get() ?: return

        // This guard makes the first-move notification fire only once per drag, until
        // onDragItemEnd resets the flag.
        if (!this.isMoved) {
            val touchSlop = ggpvi.getTouchSlop()
            val isMoveX = ViewUtils.isMove(mDragItemStartX, x, touchSlop)
            val isMoveY = ViewUtils.isMove(mDragItemStartY, y, touchSlop)

            if (isMoveX || isMoveY) {
                this.isMoved = true

                ggpvi.onFirstMoveWhenDragItem()
                ggpvi.changeDragStatus(false, this.isMoved)
            }
        }
    }

    override fun canStartDrag(holder: RecyclerView.ViewHolder?, x: Int, y: Int): Boolean {
        val ggpvi = viewRef.get()
        return if (ggpvi != null) ggpvi.canDrag(holder, x, y) else false
    }

    override fun onDragItemStarted(holder: RecyclerView.ViewHolder?, x: Int, y: Int) {
        val ggpvi = viewRef.get() ?: return

        // These fields are the reference point for the slop check in onTouchMoveWhenStartDrag.
        this.mDragItemStartX = x
        this.mDragItemStartY = y

        ggpvi.changeDragStatus(false, this.isMoved)
    }

    override fun onBeforeDragItemEnd(parent: RecyclerView, fromPosition: Int, toPosition: Int, flags: Int): Int {
        val pinnedGridView = viewRef.get()

        return -1
    }

    override fun onDragItemEnd(start: Int, end: Int) {
        val ggpvi = viewRef.get() ?: return

        this.isMoved = false

        ggpvi.changeDragStatus(false, this.isMoved)
    }

    override fun onMoveItem(parent: RecyclerView?, start: Int, end: Int): Boolean {
        val ggpvi = viewRef.get() ?: return false

        // Each swap reported by the manager moves the data immediately and plays a haptic tick.
        ggpvi.moveData(start, end, false)

        LinearMotorHelper.performHapticFeedback(parent, LinearMotorHelper.HAPTIC_MESH_NORMAL, LinearMotorHelper.HAPTIC_BOUNDARY_SPATIAL)
        return false
    }
}
