/*
 * Turns vertical drags on a list of full-height day pages into paging, while leaving horizontal
 * drags to an enclosing ViewPager2 and to the lists nested in each page. dispatchTouchEvent feeds
 * the handle* methods: a move decides once per gesture whether it is vertical, then sets the Folme
 * value named offsetY to the running drag offset, and the release animates that value to a page
 * boundary. setOffsetY scrolls the RecyclerView so item 0 sits at the given offset and records the
 * page index, and refreshTimePosition then slides and fades each page's time label. Page height is
 * the view height minus BOTTOM_REGION_THRESHOLD_DP.
 */
package com.miui.gallery.ui.thatyear.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.thatyear.ThatYearTodayViewModel
import com.miui.gallery.ui.thatyear.layoutmanager.ThatYearTodayDayLinearLayoutManager
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.ScreenUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import miuix.animation.Folme
import miuix.animation.FolmeStyle
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.util.HapticFeedbackCompat
import miuix.viewpager2.widget.ViewPager2

/**
 * Expects a descendant RecyclerView with id recycle_view_day laid out by
 * ThatYearTodayDayLinearLayoutManager; without either, scroll calls do nothing and page counts
 * read as 0.
 */
class ThatYearTodayDayParent(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Created in onFinishInflate; drags and snaps set or animate the offsetY value through it,
     * cast to FolmeStyle.
     */
    private var mFolme: IStateStyle? = null
    private val mAnimConfig = AnimConfig()

    /**
     * Only read by pageState; while it is null the page state counts as 0, so touches are handled.
     */
    private var mViewModel: ThatYearTodayViewModel? = null

    fun setViewModel(viewModel: ThatYearTodayViewModel?) {
        mViewModel = viewModel
    }

    /**
     * Reads the scaled fling limits; the maximum caps the velocity computed on release.
     */
    fun init() {
        ViewConfiguration.get(context).apply {
            mMinFlingVelocity = scaledMinimumFlingVelocity
            mMaxFlingVelocity = scaledMaximumFlingVelocity
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The tracker exists only while attached, which is why every use of it is null-safe.
        mVelocityTracker = VelocityTracker.obtain()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mVelocityTracker?.clear()
        mVelocityTracker?.recycle()
        mVelocityTracker = null
        recyclerView?.clearOnChildAttachStateChangeListeners()
        mAnimConfig.clear()
        mFolme?.cancel()
    }

    /**
     * Child views exist only after inflation, so the RecyclerView lookup and listener registration
     * happen here rather than in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mFolme = Folme.useValue(this)
        recyclerView?.apply {
            addOnChildAttachStateChangeListener(object :
                RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    // A newly attached page gets its time label placed for the current offset
                    // instead of keeping an old translation.
                    refreshTimePosition()
                }

                override fun onChildViewDetachedFromWindow(view: View) {
                }
            })
        }
    }


    /**
     * Current scroll offset in pixels: 0 on the first page, -n * itemHeight on page n; setOffsetY
     * drops positive values, so it stays at or below 0.
     */
    var mOffsetY: Float = 0f
    /**
     * Page index from the last applied offset; adjustPosition uses it to restore the page after a
     * size change.
     */
    var mLastPosition = 0
    var lastTime = 0L
    private var mHeldOffsetY = 0f
    /**
     * Reapplies the held value through setOffsetY, which by then passes the 5 ms check because
     * lastTime has not moved.
     */
    private val mApplyHeldOffsetY = Runnable { setOffsetY(mHeldOffsetY) }
    fun setOffsetY(value: Float) {
        val now = System.currentTimeMillis()
        removeCallbacks(mApplyHeldOffsetY)
        // Updates arriving within 5 ms of the last applied one are held and applied once the 5 ms
        // have passed, unless a later update comes first. lastTime only moves when an update is
        // actually applied.
        if (now - lastTime <= 5) {
            mHeldOffsetY = value
            postDelayed(mApplyHeldOffsetY, 5)
            return
        }
        // A positive offset would pull the list past its first item, so it is dropped without
        // updating lastTime.
        if (value > 0) {
            return
        }
        // Placing item 0 at a negative offset scrolls the list by that amount, so the offset alone
        // decides which page shows.
        layoutManager?.scrollToPositionWithOffset(0, value.toInt())
        mOffsetY = value
        lastTime = now
        // Truncating division: with itemHeight 1000, an offset of -2500 gives page 2.
        mLastPosition = -value.toInt() / itemHeight.toInt()

        refreshTimePosition()
    }

    /** Puts the list back on the page it showed, at the page height of the new size (after a rotation). */
    fun adjustPosition() {
        // Skips the update while there is no usable page height, such as before layout.
        if (itemHeight < 1) return
        // With mLastPosition 2 and a new itemHeight of 800, the offset becomes -1600.
        mOffsetY = -mLastPosition * itemHeight
        layoutManager?.scrollToPositionWithOffset(0, mOffsetY.toInt())
        refreshTimePosition()
    }

    fun getOffsetY(): Float {
        return mOffsetY
    }

    /**
     * Set on ACTION_DOWN near the bottom edge; such a gesture takes over vertical scrolling
     * without consulting the nested list.
     */
    private var isTouchBottomRegion = false
    private var lastX = 0F
    private var lastY = 0F
    /**
     * Offset at ACTION_DOWN; the drag offset is this plus mOffsetTotalY.
     */
    private var mLastOffsetY = 0F
    /**
     * Vertical distance moved by the active pointer since ACTION_DOWN, summed per move so a
     * pointer switch adds no jump.
     */
    private var mOffsetTotalY = 0F
    private var mVelocityTracker: VelocityTracker? = null
    private var mMaxFlingVelocity = 0
    private var mMinFlingVelocity = 0
    /**
     * -1 after ACTION_UP or ACTION_CANCEL, which makes later moves be consumed without effect.
     */
    private var mActivePointerId = 0
    private var lastDownX = 0F
    /**
     * Compared with the release position to tell an upward fling from a downward one.
     */
    private var lastDownY = 0F

    /**
     * Works in dispatch rather than interception so a move can be withheld from children: a move
     * the vertical handling consumes returns true without reaching super, while other events still
     * reach the children.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.dispatchTouchEvent(event)
        }

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            DefaultLogger.d("Custom-ViewPagerParent", "dispatchTouchEvent: ACTION_DOWN $pageState")
        }

        // Any non-zero page state swallows every event, so neither this view nor its children
        // react.
        if (pageState != 0) {
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handleActionDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                if (handleActionMove(event)) return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handleActionUpOrCancel(event)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                handlePointerDown(event)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                handlePointerUp(event)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * The new finger becomes the active pointer and tracking restarts from its position, so the
     * next move adds no jump.
     */
    fun handlePointerDown(event: MotionEvent) {
        val actionIndex = event.actionIndex
        mActivePointerId = event.getPointerId(event.actionIndex)
        lastX = event.getX(actionIndex)
        lastY = event.getY(actionIndex)
    }

    fun handlePointerUp(event: MotionEvent) {
        val actionIndex = event.actionIndex
        // If the active finger lifts, tracking moves to the other of the first two pointers;
        // lifting a non-active finger changes nothing.
        if (mActivePointerId == event.getPointerId(actionIndex)) {
            val newPointerIndex = if (actionIndex == 0) 1 else 0
            mActivePointerId = event.getPointerId(newPointerIndex)
            lastX = event.getX(newPointerIndex)
            lastY = event.getY(newPointerIndex)
        }
    }

    fun handleActionDown(event: MotionEvent) {
        lastDownX = event.x
        lastDownY = event.y
        lastX = event.x
        lastY = event.y
        mActivePointerId = 0 // 假设第一次 ACTION_DOWN 总是 pointerIndex 为 0
        // Bottom region: the lowest BOTTOM_REGION_THRESHOLD_DP pixels plus a 12 dp band above
        // them.
        isTouchBottomRegion = event.y >= height - BOTTOM_REGION_THRESHOLD_DP - ConvertUtils.dp2px(12F)
        mLastOffsetY = getOffsetY()
        mVelocityTracker?.clear()
        mOffsetTotalY = 0f

        if (isTouchBottomRegion) {
            // Haptic feedback fires only in the 12 dp band, not in the lowest
            // BOTTOM_REGION_THRESHOLD_DP pixels.
            if (event.y < height - BOTTOM_REGION_THRESHOLD_DP) {
                HapticFeedbackCompat(context).performExtHapticFeedbackAsync(201)
            }
        }
    }

    /**
     * Gesture direction: null until the first decisive move, then true (paging here) or false
     * (left to children) until release.
     */
    private var isVerticalScroll: Boolean? = null
    fun handleActionMove(event: MotionEvent): Boolean {
        if (mActivePointerId == -1) { // ACTION_DOWN 未处理或 ACTION_UP/CANCEL 已处理
            return true
        }
        // Direction is judged on this single move's deltas, not on the distance since ACTION_DOWN.
        val deltaX = event.x - lastX
        val deltaY = event.y - lastY
        // 找到活动触点的索引
        val pointerIndex = event.findPointerIndex(mActivePointerId)
        if (pointerIndex == -1) {
            return true
        }
        mOffsetTotalY += event.getY(pointerIndex) - lastY
        lastX = event.getX(pointerIndex)
        lastY = event.getY(pointerIndex)
        mVelocityTracker?.addMovement(event)

        if (isVerticalScroll == true) {
            val offsetY = mLastOffsetY + mOffsetTotalY
            // 边界阻尼
            var newOffsetY = offsetY
            // Beyond the last scroll position, (getTotalCount() - 2) * itemHeight, the excess is
            // damped. Example: 5 items and itemHeight 1000 give a limit of 3000; an offset of
            // -3400 leaves 400 excess, which with a view height of 1200 becomes about 282, so
            // -3282 is shown.
            if (newOffsetY < 0f && Math.abs(newOffsetY) > (getTotalCount() - 2) * itemHeight) {
                val verticalOffset =
                    obtainSpringBackDistance(Math.abs(offsetY) - (getTotalCount() - 2) * itemHeight)
                newOffsetY = -(getTotalCount() - 2) * itemHeight - verticalOffset
            }
            (mFolme as? FolmeStyle)?.setTo("offsetY", newOffsetY, mAnimConfig)
            return true
        }

        // Once left to the children, every later move of the gesture goes to them.
        if (isVerticalScroll == false) {
            return false
        }

        // Equal deltas count as vertical and are offered to handleVerticalScroll.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            isVerticalScroll = false
            return false
        } else {
            val offsetY = mLastOffsetY + mOffsetTotalY
            return handleVerticalScroll(event, deltaY, offsetY)
        }
    }

    /**
     * Damps an overscroll distance relative to this view's height, using the screen height before
     * layout; the result never exceeds one third of that height.
     */
    fun obtainSpringBackDistance(distance: Float): Float {
        val height = if (height > 0 ) {
            height
        } else {
            ScreenUtils.getCurScreenHeight()
        }
        val t = Math.abs(distance) / height
        return obtainDampingDistance(min(t, 1f), height)
    }


    /**
     * x 值被限制在 1 以内，按 x³/3 - x² + x 的曲线计算阻尼后乘以 size
     */
    fun obtainDampingDistance(t: Float, size: Int): Float {
        val x = min(t.toDouble(), 1.0)
        // The curve has slope (1 - x)², so resistance grows until it is flat at x = 1, where the
        // result is size / 3; t = 0.5 gives about 0.2917 * size.
        val result = (x * x * x / 3.0f - x * x + x).toFloat()
        return result * size
    }


    /**
     * Decides a gesture whose move is not mostly horizontal; offsetY is the drag offset to show if
     * this view takes over.
     */
    fun handleVerticalScroll(event: MotionEvent, deltaY: Float, offsetY: Float): Boolean {
        if (isTouchBottomRegion || shouldInterceptVerticalScroll(deltaY)) {
            // Disabling the parent pager keeps it from starting a horizontal swipe during the
            // vertical drag; handleActionUpOrCancel enables it again.
            findParentViewPager2(this)?.isUserInputEnabled = false
            (mFolme as? FolmeStyle)?.setTo("offsetY", offsetY, mAnimConfig)
            // Vertical scrolling on the layout manager is switched on only for this drag; release
            // switches it off.
            setCanScroll(true)
            isVerticalScroll = true

            // A synthetic ACTION_CANCEL makes the RecyclerView and its nested lists drop the
            // gesture they had started, since they get no further moves.
            recyclerView?.dispatchTouchEvent(
                MotionEvent.obtain(
                    event.downTime, event.eventTime, MotionEvent.ACTION_CANCEL, event.x, event.y,
                    event.metaState
                )
            )
        } else {
            // Handing the gesture to the children here means no later move reconsiders it.
            isVerticalScroll = false
            return false
        }

        return true
    }


    /**
     * Decides whether paging takes the drag from the nested list of the visible page.
     */
    fun shouldInterceptVerticalScroll(deltaY: Float): Boolean {
        DefaultLogger.d(
            "Custom-ViewPagerParent",
            "shouldInterceptVerticalScroll: offsetY: ${deltaY}, 上滑: ${childRecyclerView?.canScrollVertically(1)}"
        )
        when {
            // 上滑
            deltaY < 0 -> {
                // Upward: page forward when there is no nested list or it is already at its end.
                if (childRecyclerView == null) return true
                return childRecyclerView?.canScrollVertically(1) == false
            }

            // 下滑
            deltaY > 0 -> {
                // Downward: never while less than half a page is scrolled; otherwise only once the
                // nested list is at its top.
                if (childRecyclerView == null) return false
                if (Math.abs(mOffsetY) < itemHeight / 2) return false
                return childRecyclerView?.canScrollVertically(-1) == false
            }
        }
        // A deltaY of 0 never intercepts.
        return false
    }

    /**
     * Runs for both release and cancel, so the pager and layout manager flags are restored and the
     * direction reset either way.
     */
    fun handleActionUpOrCancel(event: MotionEvent) {
        mActivePointerId = -1
        findParentViewPager2(this)?.isUserInputEnabled = true
        setCanScroll(false)
        // 垂直滑动
        if (isVerticalScroll == true) {
            val itemHeight = itemHeight
            // Velocity in pixels per second, capped at the system maximum fling velocity.
            mVelocityTracker?.computeCurrentVelocity(1000, mMaxFlingVelocity.toFloat())
            val yVelocity = mVelocityTracker?.yVelocity ?: 0f
            // cd is the scrolled distance, startPos the page whose top is at or above it,
            // startPos2 how far past that top.
            val cd = (-mOffsetY).toInt()
            val startPos = cd / itemHeight.toInt()
            val startPos2 = cd % itemHeight.toInt()
            var dstPosition = startPos
            // A fling over 2000 px/s moves one page forward only if the finger ended above its
            // down point and the last item is not yet visible; any other fast fling snaps to
            // startPos, which after a downward drag is the page above.
            if (abs(yVelocity) > 2000) {
                if (event.y < lastDownY && getChildLastVisibleItemPosition() < getTotalCount() - 1) {
                    dstPosition = startPos + 1
                }

            } else {
                // Slow releases round to the nearest page: with itemHeight 1000, an offset of
                // -2600 gives startPos 2 and startPos2 600, so the target is page 3 at -3000.
                if (startPos2 >= itemHeight / 2) {
                    dstPosition = startPos + 1
                }
            }

            // Negated because offsets grow more negative with each page.
            dstPosition = -dstPosition
            DefaultLogger.w("Custom-ViewPagerParent", "handleActionUpOrCancel: dstPosition: $dstPosition")
            (mFolme as? FolmeStyle)?.to("offsetY", dstPosition * itemHeight, mAnimConfig)
        }
        isVerticalScroll = null
        mVelocityTracker?.clear()
    }

    /**
     * Page height: view height minus the bottom margin in pixels; 0 or less before layout.
     */
    private val itemHeight: Float
        get() {
            return (height - BOTTOM_REGION_THRESHOLD_DP)
        }

    private val recyclerView: RecyclerView?
        get() {
            return findViewById<RecyclerView?>(R.id.recycle_view_day)
        }

    /**
     * Nested list of the first completely visible page, or of the first partly visible one when
     * none is complete; null when no page is bound.
     */
    private val childRecyclerView: RecyclerView?
        get() {
            val parentRecyclerView = recyclerView
            var childIndex = getChildFirstCompletelyVisibleItemPosition()
            DefaultLogger.w(
                "Custom-ViewPagerParent",
                "getChildRecyclerView: findFirstCompletelyVisibleItemPosition: $childIndex"
            )
            if (childIndex < 0) {
                childIndex = getChildFirstVisibleItemPosition()
                DefaultLogger.w(
                    "Custom-ViewPagerParent",
                    "getChildRecyclerView: findFirstVisibleItemPosition: $childIndex"
                )
            }
            return if (childIndex >= 0) {
                val itemView =
                    parentRecyclerView?.findViewHolderForAdapterPosition(childIndex)?.itemView
                itemView?.findViewById(R.id.recycler_view_child)
            } else null
        }

    private fun getChildFirstCompletelyVisibleItemPosition(): Int {
        return layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
    }

    private fun getChildFirstVisibleItemPosition(): Int {
        return layoutManager?.findFirstVisibleItemPosition() ?: -1
    }

    private fun getChildLastVisibleItemPosition(): Int {
        return layoutManager?.findLastVisibleItemPosition() ?: -1
    }


    private fun getTotalCount(): Int {
        return layoutManager?.itemCount ?: 0
    }

    private fun setCanScroll(canScroll: Boolean) {
        layoutManager?.setCanScrollVertically(canScroll)
    }

    /**
     * Null unless the list uses ThatYearTodayDayLinearLayoutManager, so any other layout manager
     * turns the scroll, count and position queries into no-ops or defaults.
     */
    private val layoutManager: ThatYearTodayDayLinearLayoutManager?
        get() {
            return recyclerView?.layoutManager.let { layoutManager ->
                if (layoutManager is ThatYearTodayDayLinearLayoutManager) {
                    return@let layoutManager
                }
                null
            }
        }

    /**
     * Walks up the parents to the nearest ViewPager2 ancestor; null if there is none.
     */
    fun findParentViewPager2(view: View): ViewPager2? {
        var currentView: View? = view
        while (currentView?.parent is View) {
            val parent = currentView.parent
            if (parent is ViewPager2) {
                return parent
            }
            currentView = parent as? View
        }
        return null
    }

    companion object {
        /**
         * A pixel size from resources despite its name; subtracted from the height for the page
         * size and the bottom touch region.
         */
        val BOTTOM_REGION_THRESHOLD_DP =
            DimensionUtils.getDimensionPixelSize(R.dimen.today_of_year_indicator_view_day_margin_bottom)
                .toFloat()
    }

    /**
     * Range of a time label's translationY in pixels: mMaxTimeMargin when its page is at the top,
     * mMinTimeMargin when it is a full page or more below.
     */
    val mMaxTimeMargin = ConvertUtils.dp2px(90F)
    val mMinTimeMargin = ConvertUtils.dp2px(21F)

    /**
     * Only the first visible page and the next two are updated; pages further away keep their last
     * translation.
     */
    fun refreshTimePosition() {
        val recyclerView = recyclerView
        val pos = getChildFirstVisibleItemPosition()
        val headMonthText =
            recyclerView?.findViewHolderForAdapterPosition(pos + 2)?.itemView
                ?.findViewById<View?>(R.id.fl_time)
        val topMonthText =
            recyclerView?.findViewHolderForAdapterPosition(pos)?.itemView
                ?.findViewById<View?>(R.id.fl_time)
        val bottomMonthText =
            recyclerView?.findViewHolderForAdapterPosition(pos + 1)?.itemView
                ?.findViewById<View?>(R.id.fl_time)
        refreshTimePosition(topMonthText, pos)
        refreshTimePosition(bottomMonthText, pos + 1)
        refreshTimePosition(headMonthText, pos + 2)
    }

    fun refreshTimePosition(view: View?, postion: Int) {
        val textView = view ?: kotlin.run {
            return
        }

        // How far the list has scrolled past this page's top; negative while the page is still
        // below.
        val offsetY = Math.abs(mOffsetY) - postion * itemHeight
        when {
            // Within one page below the top the label moves from mMinTimeMargin to mMaxTimeMargin
            // as the page arrives. Example: itemHeight 1000, mOffsetY -1500 and postion 2 give
            // offsetY -500 and t 0.5, so translationY is halfway between the two margins.
            offsetY in -itemHeight..0f -> {
                val t = Math.max(offsetY, -itemHeight) / -itemHeight
                val finalOffset = max(t, 0f)
                textView.translationY = mMinTimeMargin + (mMaxTimeMargin - mMinTimeMargin) * (1 - finalOffset)
                textView.alpha = 1.0f

            }

            // Scrolled past the top, the label keeps sinking with the offset and fades out fully
            // over 100 dp.
            offsetY > 0 -> {
                textView.translationY = mMaxTimeMargin + (offsetY)
                textView.alpha = 1 - min(1.0f, (offsetY / ConvertUtils.dp2px(100f)))
            }

            else -> {
                textView.translationY = mMinTimeMargin.toFloat()
                textView.alpha = 1.0F
            }
        }
    }

    /**
     * Current value of the view model's pager state, 0 without a view model or value; non-zero
     * blocks all touch handling.
     */
    private val pageState: Int
        get() {
            return mViewModel?.pageViewPagerState?.value ?: 0// 获取页面状态
        }

    /**
     * Kept after the property declarations: Kotlin runs initializers in order, so an earlier init
     * block would have its fling velocities reset to 0 by the initializers below it.
     */
    init {
        init()
    }
}
