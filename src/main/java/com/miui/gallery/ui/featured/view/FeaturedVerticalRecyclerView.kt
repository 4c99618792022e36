/*
 * Vertical list that never intercepts touches, so its children see events first, and that turns
 * horizontal drags reaching its own onTouchEvent into touch events for the child under the finger.
 * ACTION_DOWN records the start point. Once a move is mostly horizontal and beyond the system
 * touch slop, the child under the finger gets a synthetic DOWN at that start point, then each
 * move, and finally the UP or CANCEL. Other moves go to the normal RecyclerView scrolling.
 */
package com.miui.gallery.ui.featured.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import kotlin.math.abs

class FeaturedVerticalRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GalleryRecyclerView(context, attrs, defStyleAttr) {
    companion object {}

    // 不拦截
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return false
    }

    private var mTouchX = 0f
    private var mTouchY = 0f
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mTouchedChild: View? = null

    private fun dispatchToChild(child: View, e: MotionEvent, action: Int, x: Float, y: Float) {
        val copy = MotionEvent.obtain(e)
        copy.action = action
        // Converts from this view's coordinates into the child's by adding the scroll offset and
        // subtracting the child's top-left corner; the copy is recycled, so the caller's event is
        // not changed.
        copy.setLocation(x + scrollX - child.left, y + scrollY - child.top)
        child.dispatchTouchEvent(copy)
        copy.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchX = e.x
                mTouchY = e.y
                mTouchedChild = null
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mTouchedChild?.let { dispatchToChild(it, e, e.action, e.x, e.y) }
                mTouchedChild = null
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - mTouchX)
                val dy = abs(e.y - mTouchY)
                // 如果水平滑动距离大于竖直滑动距离，
                // 并且水平滑动距离超过mTouchSlop，则把事件分发给触摸位置的子View
                if (dx > dy && dx > mTouchSlop) {
                    val child: View? = getTouchedChildView(e.x, e.y)
                    if (child != null) {
                        // When the finger crosses onto another child, the previous one is
                        // cancelled first so that no child is left mid-gesture.
                        if (child !== mTouchedChild) {
                            mTouchedChild?.let { dispatchToChild(it, e, MotionEvent.ACTION_CANCEL, e.x, e.y) }
                            dispatchToChild(child, e, MotionEvent.ACTION_DOWN, mTouchX, mTouchY)
                            mTouchedChild = child
                        }
                        dispatchToChild(child, e, e.action, e.x, e.y)
                    }
                    // Returning false here skips super, so a horizontal drag does not scroll this
                    // list vertically.
                    return false
                }
            }
        }
        return super.onTouchEvent(e)
    }

    /**
     * 遍历子View，找到处于触摸位置的子View
     *
     * @param x x坐标
     * @param y y坐标
     * @return 子View
     */
    fun getTouchedChildView(x: Float, y: Float): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Bounds are inclusive, children are checked in index order and the first hit wins;
            // the result is null when no child contains the point.
            if (x >= child.left && x <= child.right && y >= child.top && y <= child.bottom) {
                return child
            }
        }
        return null
    }

}
