/*
 * Sets `RecyclerView` item offsets from each item's adapter view type and from whether NC mode is
 * on. Outside NC mode, the today-of-year item gets no offset and the license hint gets only a
 * leading inset. Sticky items and all other items get a leading inset plus a bottom gap, and the
 * leading side is right when `isRTL` is set. In NC mode, the today-of-year, sticky and
 * license-hint items get equal left and right insets. Every remaining item is split between full
 * and half spacing according to `FeaturedUiUtils.isLiftPosition` relative to the adapter's sticky
 * position.
 */
package com.miui.gallery.ui.featured.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.ui.featured.adapter.MultiTypeAdapter
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.util.ResourceUtils

class VerticalSpaceItemDecoration(
    private val isNcMode: Boolean,
    private val adapter: MultiTypeAdapter,
    private val spacing: Int,
    private val isRTL: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // `NO_POSITION` is returned for views with no adapter position, for example during
        // removal; outRect is then left at zero.
        val position: Int = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Branch order matters: view-type checks come before the generic cases, so each type takes
        // exactly one branch and returns.
        if (!isNcMode && adapter.getItemViewType(position) == MultiItemType.TODAY_OF_YEAR.type) {
            return
        }
        if (isNcMode && adapter.getItemViewType(position) == MultiItemType.TODAY_OF_YEAR.type) {
            outRect.left = spacing
            outRect.right = spacing
            return
        }
        if (!isNcMode && adapter.getItemViewType(position) == MultiItemType.STICKY.type) {
            if (isRTL) {
                outRect.right = spacing
            } else {
                outRect.left = spacing
            }
            outRect.bottom = spacing
            return
        }
        if (isNcMode && adapter.getItemViewType(position) == MultiItemType.STICKY.type) {
            outRect.right = spacing
            outRect.left = outRect.right

            // Half spacing plus a dimension, so with spacing 16 and a 12 px margin the bottom is 8
            // + 12 = 20.
            outRect.bottom =
                spacing / 2 + ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_margin_bottom)
            return
        }
        if (!isNcMode && adapter.getItemViewType(position) == MultiItemType.CARD_LICENSE_HINT.type) {
            if (isRTL) {
                outRect.right = spacing
            } else {
                outRect.left = spacing
            }
            return
        }
        if (isNcMode && adapter.getItemViewType(position) == MultiItemType.CARD_LICENSE_HINT.type) {
            outRect.left = spacing
            outRect.right = outRect.left
            return
        }
        if (!isNcMode) {
            if (isRTL) {
                outRect.right = spacing
                outRect.bottom = spacing
            } else {
                outRect.left = spacing
                outRect.bottom = spacing
            }
            return
        }
        // Only NC-mode items of the remaining types reach this point.
        val stickyPosition: Int = adapter.getStickyPosition()
        val liftPosition: Boolean = FeaturedUiUtils.isLiftPosition(position, stickyPosition)

        outRect.bottom = spacing / 2
        // With spacing 16 in LTR, a lift item gets left 16 and right 8, and any other item gets
        // left 8 and right 16; RTL mirrors these. Every item gets a bottom of 8.
        if (isRTL) {
            outRect.right = if (liftPosition) spacing else spacing / 2
            outRect.left = if (liftPosition) spacing / 2 else spacing
        } else {
            outRect.left = if (liftPosition) spacing else spacing / 2
            outRect.right = if (liftPosition) spacing / 2 else spacing
        }
        outRect.bottom = spacing / 2
    }
}
