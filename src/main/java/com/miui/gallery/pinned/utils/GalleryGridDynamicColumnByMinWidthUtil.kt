/*
 * Works out how many grid columns fit a given width. The width is converted to dp, and outer and
 * inner paddings are picked from dp bands. The remaining width, the inner spacing and a fixed 106
 * dp value go back to pixels and into the miuix fixed-spacing strategy, whose configuration gives
 * the column count.
 */
package com.miui.gallery.pinned.utils

import android.content.Context
import com.miui.gallery.util.ConvertUtils
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy

object GalleryGridDynamicColumnByMinWidthUtil {

    val useA: Boolean = true

    fun getGridDynamicColumn(context: Context, size: Float): Int {
        // paddings are chosen by the width in dp
        val pxOfSize = ConvertUtils.px2dp(size)
        // Example: a 360 dp width gets outer 22 and inner 12, so 360 - 2 * 22 = 316 dp is
        // converted to px and passed as the width.
        val pinnedPaddingOut = getPinnedOutPadding(pxOfSize)
        val pinnedPaddingInner = getPinnedPaddingInner(pxOfSize)
        val config = DynamicColumnFixedSpacingGridStrategy.getConfiguration(
            MiuixUIUtils.dp2px(context, (pxOfSize - pinnedPaddingOut * 2).toFloat()),
            MiuixUIUtils.dp2px(context, pinnedPaddingInner.toFloat()).toFloat(),
            MiuixUIUtils.dp2px(context, 106f).toFloat(),
            Int.MAX_VALUE.toFloat(),
            0
        )
        return config.columnCount
    }

    fun getPinnedOutPadding(pixOfScreenWidth: Int) : Int {
        return when {
            pixOfScreenWidth <= 0 -> 0
            // The bands share 420 and 800, and when takes the first match, so 420 gets 22 and 800
            // gets 28. Widths of 0 or less get 0.
            pixOfScreenWidth in (0..420) -> 22
            pixOfScreenWidth in (420..800) -> 28
            else -> 40
        }
    }

    fun getPinnedPaddingInner(pixOfScreenWidth: Int) : Int {
        return when {
            pixOfScreenWidth <= 0 -> 0
            pixOfScreenWidth in (0..420) -> 12
            pixOfScreenWidth in (420..800) -> 20
            else -> 24
        }
    }
}
