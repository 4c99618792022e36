/*
 * Runs the block only if more than the throttle period has passed since the last accepted click;
 * rejected clicks don't reset the timer.
 */
package com.miui.gallery.util

import android.view.View
import java.util.concurrent.TimeUnit

/**
 * @description
 *  按下后一定的时间内无法在重新触发点击
 */
class ThrottleClickListener @JvmOverloads constructor(
    private val throttlePeriod: Long = 500, // 节流
    private val unit: TimeUnit = TimeUnit.MILLISECONDS,
    private val block: (View) -> Unit
) : View.OnClickListener {
    private var lastTime = 0L
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastTime > unit.toMillis(throttlePeriod)) {
            lastTime = now
            block(v)
        }
    }
}
