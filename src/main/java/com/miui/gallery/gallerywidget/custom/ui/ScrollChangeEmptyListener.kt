/*
 * Supplies a View scroll-change listener whose callback ignores all five arguments.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.view.View

// 提供一个空的滚动监听器
object ScrollChangeEmptyListener : Function0<View.OnScrollChangeListener> {
    override fun invoke() = View.OnScrollChangeListener { _, _, _, _, _ -> }
}
