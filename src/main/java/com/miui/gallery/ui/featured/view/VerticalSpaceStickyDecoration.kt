package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the pinned (sticky) albums laid out as a grid: each row below the first gets a top
 * gap and each column but the first a leading gap (right in RTL).
 */
class VerticalSpaceStickyDecoration(private val space: Int, private val isRTL: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        if (position >= spanCount) outRect.top = space
        val leading = if (position % spanCount == 0) 0 else space
        if (isRTL) outRect.right = leading else outRect.left = leading
    }
}
