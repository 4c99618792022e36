/*
 * Position 0 spans the full row of spanCount columns; every other position takes one column.
 */
package com.miui.gallery.ui.featured.view

import androidx.recyclerview.widget.GridLayoutManager

class FeaturedChildSpanSizeLookup(
    private val spanCount: Int,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (position == 0) {
            spanCount
        } else {
            1
        }
    }
}
