/*
 * Item decoration that adds the given space between the rows of a grid, or before the first item
 * of a linear list, and zeroes the leading side (right in RTL, left otherwise).
 */
package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 宫格布局设置边距
 */
class GridRightItemDecoration(
    private val space: Int,
    private val isRTL: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position (-1, such as views being removed) get no offsets.
        if (position == -1) return
        if (parent.adapter == null) {
            super.getItemOffsets(outRect, view, parent, state)
            return
        }
        if (parent.layoutManager is GridLayoutManager) {
            // In a grid every item except position 0 gets space above it.
            if (position != 0) {
                outRect.top = space
            }
            if (isRTL) outRect.right = 0 else outRect.left = 0

        } else if (parent.layoutManager is LinearLayoutManager) {
            // In a linear list only position 0 gets space on its leading side; all later items get
            // none.
            if (isRTL) {
                if (position == 0) {
                    outRect.right = space
                } else {
                    outRect.right = 0
                }
            } else {
                if (position == 0) {
                    outRect.left = space
                } else {
                    outRect.left = 0
                }
            }
        }
    }
}
