/*
 * Draws a segmented indicator made of a container with a dashed line background, whose dashes are
 * one segment wide, plus a solid segment view. It moves to a position by animating the container's
 * horizontal scroll with a Scroller. setStyle must run before any scroll, because singleWidth
 * starts at zero and every offset depends on it. scrollSelectedView starts the animation, and
 * computeScroll advances it each frame until the Scroller finishes.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Scroller
import com.miui.gallery.R
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.assistant.CommonUtil

class SlidingPageIndicator : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    private lateinit var mScrollContainer: ViewGroup
    private lateinit var mScroller: Scroller
    private lateinit var mSlideView: View
    private var mCurPos = 0

    private var singleWidth = 0

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.slide_indicator, this)
        mScrollContainer = findViewById(R.id.scrolling_layout)
        mSlideView = findViewById(R.id.slideView)
        mScroller = Scroller(context)
    }

    override fun computeScroll() {
        // Skips work when resting at position 0 with no scroll offset. Any other state keeps
        // stepping the Scroller and requesting another frame.
        if (mCurPos == 0 && mScrollContainer.scrollX == 0) {
            return
        }
        if (mScroller.computeScrollOffset()) {
            mScrollContainer.scrollTo(mScroller.currX, 0)
            postInvalidate()
        }
        super.computeScroll()
    }

    fun scrollSelectedView(selectedPosition: Int) {
        mCurPos = selectedPosition
        // The target scroll is minus the position times one segment plus the 2dp gap. With
        // singleWidth 356, a 6px gap and scrollX 0, position 2 gives a delta of -724, which shifts
        // the content right.
        val delta =
            selectedPosition * -(singleWidth + CommonUtil.dpToPx(2f)) - mScrollContainer.scrollX
        if (delta == 0) {
            return
        } else {
            mScroller.startScroll(mScrollContainer.scrollX, 0, delta, 0)
            invalidate()
        }
    }

    fun setCurPos(pos: Int) {
        scrollSelectedView(pos)
    }


    /**
     * Has the same effect as setCurPos, because scrollSelectedView also stores the position.
     */
    fun setDefaultPos(pos: Int) {
        mCurPos = pos
        scrollSelectedView(pos)
    }

    fun setStyle(indicatorColor: Int, scrollLayoutAlpha: Int, streamSizeInfoSize: Int) {
        // Splits the screen width into streamSizeInfoSize segments separated by 2dp gaps, using
        // integer division. For example, 1080px, a 6px gap and 3 segments give (1080 - 12) / 3 =
        // 356. A size of zero throws ArithmeticException.
        singleWidth =
            (ScreenUtils.getScreenWidth() - CommonUtil.dpToPx(2f) * (streamSizeInfoSize - 1)) / streamSizeInfoSize
        val slideHeight = CommonUtil.dpToPx(1.45f)
        mScrollContainer.layoutParams = LayoutParams(ScreenUtils.getScreenWidth(), slideHeight + 1)

        mSlideView
            .layoutParams = LayoutParams(singleWidth, slideHeight)
        mSlideView
            .background = getDrawable(indicatorColor)
        mScrollContainer
            .background = getScrollLayoutDrawle(indicatorColor, scrollLayoutAlpha, singleWidth)
    }

    fun getDrawable(indicatorColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(indicatorColor)
        return drawable
    }

    fun getScrollLayoutDrawle(
        indicatorColor: Int,
        scrollLayoutAlpha: Int,
        singleWidth: Int
    ): GradientDrawable {
        val scrollLayoutDrawable = GradientDrawable()
        scrollLayoutDrawable.shape = GradientDrawable.LINE
        scrollLayoutDrawable.setColor(indicatorColor)
        scrollLayoutDrawable.alpha = scrollLayoutAlpha
        // The dash length equals singleWidth and the dash gap equals the 2dp spacing, so the
        // dashes line up with the segments computed in setStyle.
        scrollLayoutDrawable.setStroke(
            CommonUtil.dpToPx(1.45f),
            indicatorColor,
            singleWidth.toFloat(),
            CommonUtil.dpToPx(2f).toFloat()
        )
        return scrollLayoutDrawable
    }
}
