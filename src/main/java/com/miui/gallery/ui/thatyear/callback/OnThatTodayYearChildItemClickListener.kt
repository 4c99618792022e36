/*
 * Callback the child grid adapter calls with the position of a tapped item.
 */
package com.miui.gallery.ui.thatyear.callback

interface OnThatTodayYearChildItemClickListener {
    fun onItemClick(position: Int)
}
