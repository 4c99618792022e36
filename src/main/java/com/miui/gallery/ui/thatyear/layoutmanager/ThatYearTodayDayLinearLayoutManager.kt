/*
 * Linear layout manager whose vertical scrolling can be switched on or off at runtime. It starts
 * switched off, so vertical drags do nothing until setCanScrollVertically(true) is called.
 */
package com.miui.gallery.ui.thatyear.layoutmanager

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ThatYearTodayDayLinearLayoutManager (context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : LinearLayoutManager(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
) {
    /**
     * Builds with no XML attributes, then applies orientation and direction through the setters.
     */
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : this(context, null, 0, 0) {
        setOrientation(orientation)
        setReverseLayout(reverseLayout)
    }

    /**
     * Keeps the state from the first layout pass only; later passes don't replace it.
     */
    private var mState: RecyclerView.State? = null

    private var canScrollVertically = false

    fun setCanScrollVertically(canScroll: Boolean) {
        canScrollVertically = canScroll
    }

    override fun canScrollVertically(): Boolean {
        //屏蔽纵向drag滑动
        return canScrollVertically
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        if (mState == null)
            mState = state

    }
}
