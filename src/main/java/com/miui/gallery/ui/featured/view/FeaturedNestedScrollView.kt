/*
 * A NestedScrollView that divides touches among horizontal children, its parent and its own
 * vertical scroll, then reports offsets and a coarse scroll state to one listener. The custom
 * touch rules apply only after setHandleTouchEvent(true). On release, start() posts mFlingTask to
 * the featured UI handler. That task samples scrollY about every 50 ms, reports up or down until
 * the offset stops changing, then reports IDLE. isStart is the flag shared between the touch
 * thread and that loop.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger

import kotlin.math.abs

import miuix.core.widget.NestedScrollView

class FeaturedNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr), NestedScrollView.OnScrollChangeListener {

    /**
     * Written on the touch thread and read by the polling loop on the handler's thread; clearing
     * it ends the loop after its current pass.
     */
    @Volatile
    private var isStart = false

    /**
     * Down coordinates, used as the origin for dx and dy in both touch methods.
     */
    private var mTouchX = 0F
    private var mTouchY = 0F
    private var mHandleTouchEvent = false
    /**
     * While true, onTouchEvent returns false, so the horizontal child keeps the gesture.
     */
    private var isHorizontalScrolling = false
    /**
     * Compared directly with event coordinates, so this is 5 raw pixels and is not scaled by
     * density.
     */
    private val mTouchSlop = 5

    /**
     * The previous sample, carried over between runs; a run that starts with scrollY unchanged
     * since the last run reports IDLE at once.
     */
    private var lastScrollY = 0

    private var lastTime = 0L

    private var addScrollChangeListener: AddScrollChangeListener? = null

    private var mSizeChangeListener: OnSizeChangeListener? = null

    private var mOnTouchCallback: OnTouchCallBack? = null

    /**
     * Checks the clock on each pass and samples only once more than 50 ms have passed, for example
     * scrollY 100 then 140 gives +40, which is UP_SCROLLING.
     */
    private var mFlingTask: Runnable? = Runnable {
        DefaultLogger.w(TAG, "FeaturedNestedScrollView start begin")
        while (isStart) {
            if (System.currentTimeMillis() - lastTime > 50) {
                val currentScrollY = scrollY
                lastTime = System.currentTimeMillis()
                var scrollState: ScrollState
                if (currentScrollY - lastScrollY == 0) {
                    isStart = false
                    scrollState = ScrollState.IDLE
                } else if (currentScrollY - lastScrollY > 0) {
                    //向上滑动为正
                    scrollState = ScrollState.UP_SCROLLING
                } else {
                    scrollState = ScrollState.DOWN_SCROLLING
                }
                // Each pass declares its own scrollState, so each post delivers its own sample to
                // the listener on the main thread.
                ThreadManager.getMainHandler().post {
                    addScrollChangeListener?.onScrollState(scrollState)
                }
                lastScrollY = currentScrollY
            }
        }
        DefaultLogger.w(TAG, "FeaturedNestedScrollView start end")
    }

    /**
     * The view listens to itself so it can forward offsets to addScrollChangeListener.
     */
    init {
        this.setOnScrollChangeListener(this)
    }

    interface AddScrollChangeListener {
        fun onScrollChange(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
        fun onScrollState(scrollState: ScrollState)
    }

    interface OnSizeChangeListener {
        fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int)
    }

    interface OnTouchCallBack {
        fun onTouch(event: MotionEvent)
    }

    /**
     * DRAG is sent from onTouchEvent on each move; the other three come only from the polling
     * loop.
     */
    enum class ScrollState {
        DRAG,
        UP_SCROLLING,
        DOWN_SCROLLING,
        IDLE
    }

    fun setHandleTouchEvent(handleTouchEvent: Boolean) {
        mHandleTouchEvent = handleTouchEvent
        isHorizontalScrolling = false
    }

    /**
     * The callback sees every intercepted event, even when custom handling is off.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        mOnTouchCallback?.onTouch(ev)
        if (!mHandleTouchEvent) {
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchX = ev.x
                mTouchY = ev.y
                isHorizontalScrolling = false
                // Keeps the parent out until the move decides the direction.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx: Float = ev.x - mTouchX
                val dy: Float = ev.y - mTouchY
                // For example dx=12, dy=3 counts as horizontal; returning false leaves the events
                // with the child.
                if (Math.abs(dx) > abs(dy) && Math.abs(dx) > mTouchSlop) {
                    isHorizontalScrolling = true
                    requestDisallowInterceptTouchEvent(true)
                    return false
                }
                if (abs(dy) > abs(dx) && Math.abs(dy) > mTouchSlop) {
                    // At an edge and pulling past it, for example at the top with dy=+20, the
                    // parent may take over; otherwise this view claims the gesture.
                    if (!this.canScrollVertically(1) && dy < 0 || !this.canScrollVertically(-1) && dy > 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
                // Moves within the 5 px slop, or exactly diagonal, are left to the base class.
                return super.onInterceptTouchEvent(ev)
            }

            MotionEvent.ACTION_UP -> {
                isHorizontalScrolling = false
            }

            MotionEvent.ACTION_CANCEL -> {
                isHorizontalScrolling = false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isHorizontalScrolling) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mHandleTouchEvent) {
                    mTouchX = ev.x
                    mTouchY = ev.y
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Any move stops a running poll loop and reports DRAG directly on this thread.
                isStart = false
                addScrollChangeListener?.onScrollState(ScrollState.DRAG)
                if (mHandleTouchEvent) {
                    val dx: Float = ev.x - mTouchX
                    val dy: Float = ev.y - mTouchY
                    if (Math.abs(dx) > abs(dy) && Math.abs(dx) > mTouchSlop) {
                        if (isHorizontalScrolling) {
                            requestDisallowInterceptTouchEvent(true)
                            stopNestedScroll()
                            isStart = true
                            start()
                            return false
                        }
                    }
                    // Same edge rule as in interception, but the base class still handles the
                    // event.
                    if (!this.canScrollVertically(1) && dy < 0 || !this.canScrollVertically(-1) && dy > 0) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                isStart = true
                start()
            }

            MotionEvent.ACTION_UP -> {
                // Release starts polling so that the end of the fling can be detected.
                isStart = true
                start()
            }
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Dropping any pending copy first keeps at most one queued; because the handler runs tasks in
     * turn, a new run begins only after the current loop exits.
     */
    fun start() {
        ThreadManager.getFeaturedUIHandler().removeCallbacks(mFlingTask!!)
        ThreadManager.getFeaturedUIHandler().post(mFlingTask!!)
    }

    /**
     * Replaces any earlier listener rather than adding to it; returns this for chaining.
     */
    fun addScrollChangeListener(addScrollChangeListener: AddScrollChangeListener): FeaturedNestedScrollView {
        this.addScrollChangeListener = addScrollChangeListener
        return this
    }

    fun addSizeChangeListener(sizeChangeListener: OnSizeChangeListener): FeaturedNestedScrollView {
        mSizeChangeListener = sizeChangeListener
        return this
    }

    override fun onSizeChanged(
        newWidth: Int,
        newHeight: Int,
        oldWidth: Int,
        oldHeight: Int
    ) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        mSizeChangeListener?.let {
            it.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        }
    }

    override fun onScrollChange(
        scrollView: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Called on every offset change, unlike the sampled state.
        addScrollChangeListener?.onScrollChange(scrollX, scrollY, oldScrollX, oldScrollY)
    }

    fun setOnTouchCallback(callback: OnTouchCallBack) {
        mOnTouchCallback = callback
    }

    companion object {
        private const val TAG = "FeaturedNestedScrollView"
    }
}
