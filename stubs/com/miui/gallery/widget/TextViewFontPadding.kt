package com.miui.gallery.widget

import android.widget.TextView

/*
 * Stand-in for the vendor framework's TextView.setExcludeFontPadding, which the stock TextView lacks: leaving the
 * font padding out is the stock includeFontPadding turned off.
 */
fun TextView.setExcludeFontPadding(exclude: Boolean) {
    includeFontPadding = !exclude
}
