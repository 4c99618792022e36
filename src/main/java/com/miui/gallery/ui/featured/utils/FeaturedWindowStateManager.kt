/*
 * Tracks which of four width bands the window is in and reports a change only when the band
 * changes. It also maps a width's band to the span count for a left column. shouldUpdate remembers
 * the last band and width, while calculateLeftSpanSize keeps no state.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.util.ConvertUtils

class FeaturedWindowStateManager {
    var lastWidth = 0
        private set
    private var lastRange: Pair<Int, Int>? = null

    /**
     * Half-open pixel bands [lower, upper) from 600 dp to 10000 dp; widths below 600 dp match
     * none.
     */
    private val targetRanges = listOf(
        ConvertUtils.dp2px(600) to ConvertUtils.dp2px(860),
        ConvertUtils.dp2px(860) to ConvertUtils.dp2px(1000),
        ConvertUtils.dp2px(1000) to ConvertUtils.dp2px(1200),
        ConvertUtils.dp2px(1200) to ConvertUtils.dp2px(10000)
    )

    fun shouldUpdate(newWidth: Int): Boolean {
        val currentRange = targetRanges.find { (lower, upper) ->
            newWidth in lower..<upper
        } ?: return reset()
        if (currentRange == lastRange) return false
        lastWidth = newWidth
        lastRange = currentRange

        return true
    }

    private fun reset(): Boolean {
        lastWidth = 0
        lastRange = null
        return false
    }

    fun calculateLeftSpanSize(totalSpan: Int, width: Int): Int {
        val range = targetRanges.find { (lower, upper) ->
            width in lower..<upper
        }
        val rangeIndex = targetRanges.indexOf(range)
        // For totalSpan 12, bands 0 to 3 give 8, 6, 7 and 7 under integer division; a width in no
        // band gets index -1 and the full totalSpan.
        return when (rangeIndex) {
            0 -> totalSpan * 2 / 3
            1 -> totalSpan / 2
            2 -> totalSpan * 3 / 5
            3 -> totalSpan * 3 / 5
            else -> totalSpan
        }
    }
}
