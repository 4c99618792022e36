/*
 * Caps a grid span count at 4 in 4+1 mode, so 6 becomes 4.
 */
package com.miui.gallery.ui

/**
 * 4+1布局spancount管理
 */
class PeopleSpanSizeManager {
    companion object {
        fun calculateSpanCount(spanCount: Int, is41Mode: Boolean): Int {
            return if (is41Mode && spanCount > 4) 4 else spanCount
        }
    }
}
