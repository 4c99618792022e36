package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the people and pets row. In a grid (the group card's cells) each cell below the first
 * row gets a top gap and every column but the first a leading gap; in a horizontal row the first
 * item gets the leading gap and every item a trailing one. A row that holds a group starts flush:
 * the group card carries its own start margin.
 */
class PeopleAndPetSpaceItemDecoration(private val space: Int, private val isRTL: Boolean) :
    RecyclerView.ItemDecoration() {

    private var isGroup = false

    fun setIsGroup(isGroup: Boolean) {
        this.isGroup = isGroup
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (parent.adapter == null) {
            super.getItemOffsets(outRect, view, parent, state)
            return
        }
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            if (position >= spanCount) outRect.top = space
            val leading = if (position % spanCount == 0) 0 else space
            if (isRTL) outRect.right = leading else outRect.left = leading
        } else if (layoutManager is LinearLayoutManager) {
            val leading = if (position == 0 && !isGroup) space else 0
            if (isRTL) {
                outRect.right = leading
                outRect.left = space
            } else {
                outRect.left = leading
                outRect.right = space
            }
        }
    }
}
