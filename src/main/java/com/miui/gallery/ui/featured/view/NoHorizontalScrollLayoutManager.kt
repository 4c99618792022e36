/*
 * Grid layout manager that always refuses horizontal scrolling, while vertical scrolling keeps the
 * GridLayoutManager behaviour.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NoHorizontalScrollLayoutManager(
    context: Context?,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
