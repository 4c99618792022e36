/*
 * Horizontal row list nested in a vertical parent that decides, for each gesture, whether the row
 * or the parent gets a drag. onInterceptTouchEvent claims mostly-horizontal drags and hands back
 * to the parent, through requestDisallowInterceptTouchEvent, mostly-vertical drags and drags
 * toward the start while the first item is fully visible. onTouchEvent applies the same rules when
 * mHandleTouchEvent is set and feeds events to the SnapHelper, whose horizontal offset draw()
 * applies as a canvas shift. Edge state is refreshed from the layout manager on each intercept
 * call unless mEdgeIgnore is set.
 */
package com.miui.gallery.ui.featured.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.miui.gallery.widget.ViewUtils
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import kotlin.math.abs

class HorizontalRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : GalleryRecyclerView(context, attrs, defStyleAttr) {
    companion object

    private var mLastX = 0f
    private var mLastY = 0f
    /**
     * Fixed threshold in raw pixels, not scaled by density, compared against deltas measured from
     * the ACTION_DOWN point.
     */
    private val touchSlop = 5
    /**
     * True only while item 0 is fully visible, as set by updateEdge(); resetEdge() clears it, so
     * the edge hand-off then never happens.
     */
    private var isAtLeftEdge = true
    private var isAtRightEdge = false
    private var isHorizontalScrolling = false
    private var mInterceptTouchEvent = true
    private var mHandleTouchEvent = false
    private var mEdgeIgnore = false
    private var snapHelper: SnapHelper = SnapHelper(this)

    /**
     * Whether the next item peeks in past the list's padding (rows of whole items, such as time and journey,
     * clip to the padding instead).
     */
    var isNeedNextVisible: Boolean = true
        set(value) {
            field = value
            clipToPadding = !value
        }

    /** Whether accessibility services reach the row's items; a row that does not need it is skipped. */
    var isNeedAccessibilityFocused: Boolean = true
        set(value) {
            field = value
            importantForAccessibility =
                if (value) IMPORTANT_FOR_ACCESSIBILITY_AUTO else IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }

    fun setHandleTouchEvent(mHandleTouchEvent: Boolean) {
        this.mHandleTouchEvent = mHandleTouchEvent
    }

    fun setInterceptTouchEvent(mInterceptTouchEvent: Boolean) {
        this.mInterceptTouchEvent = mInterceptTouchEvent
    }

    fun setEdgeIgnore(mEdgeIgnore: Boolean) {
        this.mEdgeIgnore = mEdgeIgnore
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Refreshed before every decision, so the edge check matches the current scroll position.
        if (mEdgeIgnore) resetEdge() else updateEdge()
        if (mInterceptTouchEvent) {
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    mLastX = e.x
                    mLastY = e.y
                    isHorizontalScrolling = false
                    // Blocks the parent from taking the gesture until its direction is known.
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    // mLastX and mLastY are not updated on moves, so these deltas are the total
                    // distance from DOWN.
                    val dx = e.x - mLastX
                    val dy = e.y - mLastY

                    if (abs(dx) > abs(dy) && abs(dx) > touchSlop) {
                        if (!ViewUtils.isRtlLayout()) {
                            // At the start edge, a drag further toward the start (rightward in
                            // LTR, leftward in RTL) cannot scroll the row, so the parent may take
                            // it.
                            if (isAtLeftEdge && dx > 0) {
                                parent.requestDisallowInterceptTouchEvent(false)
                                return false
                            }
                        } else {
                            if (isAtLeftEdge && dx < 0) {
                                parent.requestDisallowInterceptTouchEvent(false)
                                return false
                            }
                        }
                        isHorizontalScrolling = true
                        parent.requestDisallowInterceptTouchEvent(true)
                        return true
                    } else if (abs(dy) > abs(dx) && abs(dy) > touchSlop) {
                        isHorizontalScrolling = false
                        // A vertical drag halts any running fling of this row before the gesture
                        // is released to the parent.
                        this.stopScroll()
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                }
            }
        } else {
            return false
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!mHandleTouchEvent) {
            // Without touch handling, returning false on DOWN means this view gets no further
            // events of that gesture; any later events that still arrive go to the normal
            // RecyclerView handling.
            if (e.action == MotionEvent.ACTION_DOWN) {
                parent.requestDisallowInterceptTouchEvent(false)
                return false
            }
            return super.onTouchEvent(e)
        }
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = e.x
                mLastY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - mLastX
                val dy = e.y - mLastY
                if (abs(dy) > abs(dx) && abs(dy) > touchSlop) {
                    //出现竖向滑动
                    isHorizontalScrolling = false
                    parent.requestDisallowInterceptTouchEvent(false)
                    return false
                }
                if (!ViewUtils.isRtlLayout()) {
                    if (isAtLeftEdge && dx > 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                } else {
                    if (isAtLeftEdge && dx < 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                }
                if (isHorizontalScrolling) {
                    return snapHelper.onTouchEvent(e)
                }

            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isHorizontalScrolling = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The SnapHelper receives every remaining event, including DOWN, UP and CANCEL.
        return snapHelper.onTouchEvent(e)
    }

    override fun draw(c: Canvas) {
        // The canvas shift is undone with restoreToCount so it does not carry into later drawing;
        // with a zero offset no save is needed.
        if (snapHelper.mHorizontalOffset != 0) {
            val saveCount = c.save()
            c.translate(snapHelper.mHorizontalOffset.toFloat(), 0f)
            super.draw(c)
            c.restoreToCount(saveCount)
        } else {
            super.draw(c)
        }
    }

    fun updateEdge() {
        if (layoutManager is LinearLayoutManager) {
            val layoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
            // When no item is fully visible the position is -1, so isAtLeftEdge becomes false.
            isAtLeftEdge = layoutManager.findFirstCompletelyVisibleItemPosition() == 0
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            // Requires an adapter whenever a LinearLayoutManager is set.
            isAtRightEdge = lastVisiblePosition == adapter!!.itemCount - 1
        }
    }

    fun resetEdge(){
        isAtLeftEdge = false
        isAtRightEdge = false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        snapHelper.onConfigurationChanged()
    }
}
