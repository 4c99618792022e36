/*
 * Item decoration for horizontal rows that puts space on the trailing side of every item and,
 * outside NC mode, on the leading side of the first one too, with sides mirrored for RTL; in a
 * grid it only zeroes the right offset.
 */
package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalSpaceItemDecoration(private val space: Int, private val isRTL: Boolean, private var isNCMode: Boolean = false) : RecyclerView.ItemDecoration() {

    /**
     * Offsets are read during layout, so a change applies the next time they are measured, for
     * example after invalidateItemDecorations().
     */
    fun setIsNCMode(isNCMode: Boolean) {
        this.isNCMode = isNCMode
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == -1) return
        if (parent.adapter == null) {
            super.getItemOffsets(outRect, view, parent, state)
            return
        }

        if (parent.layoutManager is GridLayoutManager) {
            outRect.right = 0
        } else if (parent.layoutManager is LinearLayoutManager) {
            if (isRTL) {
                if (position == 0) {
                    // Example with space 8 and NC mode off: the first item gets 8 on both sides
                    // and later items get 8 on the trailing side only, so neighbours sit 8 apart.
                    outRect.right = if (isNCMode) 0 else space
                } else {
                    outRect.right = 0
                }
                outRect.left = space
            } else {
                if (position == 0) {
                    outRect.left = if (isNCMode) 0 else space
                } else {
                    outRect.left = 0
                }
                outRect.right = space
            }
        }
    }


}
