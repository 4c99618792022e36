/*
 * Converts dp values to pixels via ScreenUtils, for Float and Int inputs.
 */
package com.miui.gallery.ai.ext

import com.miui.gallery.util.ScreenUtils

fun Float.dp2px(): Float {
    return ScreenUtils.dpToPixel(this)
}

fun Int.dp2px(): Int {
    // toInt truncates the converted value toward zero.
    return ScreenUtils.dpToPixel(this.toFloat()).toInt()
}

@JvmName("dpToPx")
fun dp2px(dp: Float): Float {
    return ScreenUtils.dpToPixel(dp)
}
