/*
 * Holds an id, bounds rectangle, display text and a mutable show flag for one virtual view.
 */
package com.miui.gallery.ui.thatyear.bean

import android.graphics.Rect

class ThatYearTodayVirtualView(
    val mId: Int,
    val mBounds: Rect,
    val mText: String,
    var mShow: Boolean
) {
    private val EMPTY_BOUNDS = Rect()
}
