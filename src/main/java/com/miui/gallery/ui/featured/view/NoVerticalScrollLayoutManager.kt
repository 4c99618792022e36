/*
 * HyperGridLayoutManager variant that refuses scrolling in both directions, so the grid itself
 * never scrolls, whatever its content size.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import androidx.recyclerview.widget.HyperGridLayoutManager

/**
 * 不可滚动的网格布局管理器
 */
class NoVerticalScrollLayoutManager(
    context: Context?,
    spanCount: Int
) : HyperGridLayoutManager(context, spanCount) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
