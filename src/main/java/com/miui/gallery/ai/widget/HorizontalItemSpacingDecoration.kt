package com.miui.gallery.ai.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal list: the first item keeps edgeSpace before it and the last one after it (so that they
 * can stand in the middle), the items between keep itemSpace between them.
 */
class HorizontalItemSpacingDecoration(private val edgeSpace: Int, private val itemSpace: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val count = parent.adapter?.itemCount ?: 0
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val start = if (position == 0) edgeSpace else itemSpace / 2
        val end = if (position == count - 1) edgeSpace else itemSpace - itemSpace / 2
        outRect.set(if (rtl) end else start, 0, if (rtl) start else end, 0)
    }
}
