/*
 * Gives each featured row its span width in the grid: today-of-year, card-license-hint and sticky
 * rows take the full spanCount, while every other row takes either the left share or the rest of
 * the row, depending on whether FeaturedUiUtils.isLiftPosition places it left of the sticky
 * position.
 */
package com.miui.gallery.ui.featured.view

import androidx.recyclerview.widget.FeaturedGridLayoutManager
import com.miui.gallery.ui.featured.adapter.MultiTypeAdapter
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.utils.FeaturedWindowStateManager

class FeaturedSpanSizeLookup(
    private val spanCount: Int,
    private val adapter: MultiTypeAdapter,
    private val currentWidth: Int,
    private val mStateManager: FeaturedWindowStateManager?
) : FeaturedGridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            MultiItemType.TODAY_OF_YEAR.type -> {
                spanCount
            }
            MultiItemType.CARD_LICENSE_HINT.type -> {
                spanCount
            }
            MultiItemType.STICKY.type -> {
                spanCount
            }
            else -> {
                var temp = spanCount
                // Without a state manager the left share is the full spanCount; with one, if
                // calculateLeftSpanSize(12, width) returned 7, left rows would get 7 spans and the
                // others 5.
                mStateManager?.let {
                    temp = it.calculateLeftSpanSize(temp, currentWidth)
                }
                val stickyPosition = adapter.getStickyPosition()
                if (FeaturedUiUtils.isLiftPosition(position, stickyPosition)) {
                    temp
                } else {
                    spanCount - temp
                }
            }
        }
    }
}
