/*
 * Tracks which item sits at the horizontal center of a RecyclerView and scrolls a chosen item to
 * that center. Every scroll step goes through scrollHorizontallyBy, which looks for the centered
 * item again. It reports that item to the listener only when it changes. smoothScrollToPosition
 * hands off to CenterSmoothScroller, which turns the gap between the target's center and the
 * list's center into one eased 300 ms scroll.
 */
package com.miui.gallery.ui.burst.widget

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import miuix.view.animation.CubicEaseOutInterpolator

class BurstHorizontalCenterLayoutManager @JvmOverloads constructor(
    private val mContext: Activity
) : LinearLayoutManager(mContext) {
    private var currentPositionChangeCallback: ((Int) -> Unit)? = null
    /**
     * Starts at 0 with no callback, so the listener first hears from this value when the center
     * moves off position 0.
     */
    var currentPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }


    /**
     * 滑动到指定位置居中
     */
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        recyclerView?.let {
            val smoothScroller = CenterSmoothScroller(mContext)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }


    /**
     * 横向滑动时查找当前最中间的view，位置变化时回调
     */
    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        // Scrolls first so the center search below sees the children at their new offsets; the
        // distance actually scrolled is returned unchanged.
        val scrollBy = super.scrollHorizontallyBy(dx, recycler, state)
        val findCenterChildViewAdapterPosition = findCenterChildViewAdapterPosition()
        if (currentPosition != findCenterChildViewAdapterPosition) {
            currentPosition = findCenterChildViewAdapterPosition
            currentPositionChangeCallback?.let { it(currentPosition) }
        }
        return scrollBy
    }

    /**
     * 获取可见范围中央的view的 adapterPosition
     */
    fun findCenterChildViewAdapterPosition(): Int {
        val parentCenterX = width / 2
        val childCount = itemCount
        var absMinX = Int.MAX_VALUE
        var adapterPosition = RecyclerView.NO_POSITION

        // Walks adapter positions from 0, skips those with no laid-out view and keeps the nearest
        // center; a tie keeps the later index. With width 1000 and child centers 300, 480 and 700,
        // the distances are 200, 20 and 200, so it returns the 480 child's index at the third
        // view. If no view is found it returns NO_POSITION.
        for (index in 0 until childCount) {
            findViewByPosition(index)?.let {
                val childCenterX = (it.left + it.right) / 2
                val absCurX = abs(childCenterX - parentCenterX)
                if (absCurX > absMinX) {
                    //由于返回的坐标x应该从小到大，如果这一次大于上一次，说明已经遍历完了，可以直接退出
                    return adapterPosition
                } else {
                    absMinX = absCurX
                    adapterPosition = index
                }
            }
        }
        return adapterPosition

    }

    /**
     * 自定义view缓动器，移动到居中的位置
     */
    inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        private val mInterpolator = CubicEaseOutInterpolator()

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // At 440 dpi this gives about 0.35 ms per pixel while the scroller travels toward a
            // target that is not yet laid out.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        override fun onTargetFound(
            targetView: View,
            state: RecyclerView.State,
            action: Action
        ) {
            layoutManager ?: return
            // width is the enclosing layout manager's width.
            val centerXOfParent = width / 2f
            val centerXOfTarget = (targetView.left + targetView.right) / 2f
            val dx = (centerXOfTarget - centerXOfParent).toInt()
            // A positive dx means the target is right of center. Within one pixel no update is
            // issued, so the scroller stops where it is.
            if (abs(dx) > 1) {
                action.update(dx, 0, ANIM_DURATION, mInterpolator)
            }
        }
    }

    /**
     * 设置中间位置的监听
     */
    fun setCenterPositionChangeListener(listener: (Int) -> Unit) {
        currentPositionChangeCallback = listener
    }

    companion object {
        const val MILLISECONDS_PER_INCH = 155f
        const val ANIM_DURATION = 300
    }

}
