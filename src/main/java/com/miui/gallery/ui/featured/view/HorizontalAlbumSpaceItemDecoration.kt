package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal row of albums: the first album gets the gap on its leading side and
 * every album one on its trailing side (sides swap in RTL).
 */
class HorizontalAlbumSpaceItemDecoration(private val space: Int, private val isRTL: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val leading = if (position == 0) space else 0
        if (isRTL) {
            outRect.right = leading
            outRect.left = space
        } else {
            outRect.left = leading
            outRect.right = space
        }
    }
}
