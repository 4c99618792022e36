package com.miui.gallery.util

import android.view.View
import java.util.concurrent.TimeUnit

/**
 * Sets a click listener that ignores further clicks for [throttlePeriod] after an accepted one.
 */
fun View.throttleClick(
    throttlePeriod: Long = 500,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    block: (View) -> Unit
) {
    setOnClickListener(ThrottleClickListener(throttlePeriod, unit, block))
}
