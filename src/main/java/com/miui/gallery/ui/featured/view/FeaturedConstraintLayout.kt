/*
 * Returning false from both touch hooks lets child views receive every gesture. A touch that lands
 * on this layout itself goes unhandled and returns to the parent's dispatch.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 不拦截也不消费任何触摸事件
 */
class FeaturedConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
