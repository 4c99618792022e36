/*
 * A vertical LinearLayout holding two white TextViews with a shadow color: a time line on top and
 * an optional second line below. It starts transparent and disabled. setText posts its work to the
 * top view so the width check runs later on the UI queue. show and hide fade alpha through the
 * view's single ViewPropertyAnimator. isShowing flips when show or hide is called, not when the
 * fade ends.
 */
package com.miui.gallery.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.StringUtils

/**
 * 首页顶部文字展示
 */
class FloatingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the time text, which setText may split across two lines.
     */
    private val topTextView: TextView
    private val bottomTextView: TextView
    var isShowing = false
        private set
    /**
     * Fade durations in milliseconds. Showing takes 200 and hiding takes 80.
     */
    private val animDurationShow: Long = 200
    private val animDurationHide: Long = 80

    init {
        orientation = VERTICAL
        gravity = Gravity.START

        topTextView = TextView(context).apply {
            textSize = ResourceUtils.getDimentionPixelsSize(R.dimen.home_top_time_text_size).toFloat()
            setTextColor(context.getColor(R.color.white))
            setTextAppearance(R.style.Gallery_TextAppearance_HomePageTime)
            setShadowLayer(0f, 0f, 4f, ResourceUtils.getColor(R.color.floating_text_color_Shadow))
        }

        bottomTextView = TextView(context).apply {
            textSize =
                ResourceUtils.getDimentionPixelsSize(R.dimen.home_top_sub_location_text_size).toFloat()
            setTextColor(context.getColor(R.color.white))
            setTextAppearance(R.style.Gallery_TextAppearance_HomePageLocation)
            setShadowLayer(0f, 0f, 4f, ResourceUtils.getColor(R.color.floating_text_color_Shadow))
        }
        // Runs after both apply blocks, so these pixel sizes replace the textSize assignments and
        // any size that the text appearance styles set.
        refreshTextViewSize()

        isEnabled = false
        val isRtlMode = ViewUtils.isRtlLayout()
        // Gravity is chosen once from the RTL setting at construction. Later direction changes are
        // not picked up here.
        topTextView.gravity = if (isRtlMode) Gravity.RIGHT else Gravity.LEFT
        bottomTextView.gravity = if (isRtlMode) Gravity.RIGHT else Gravity.LEFT
        addView(topTextView)
        addView(bottomTextView)
        // Starts fully transparent, so nothing is seen until show runs.
        alpha = 0f
    }


    /**
     * A null topTime or an empty time leaves the top text as it was. A null, empty or
     * whitespace-only secondText hides the bottom line.
     */
    fun setText(topTime: TopTime?, secondText: String?) {
        topTextView.post(Runnable {
            if (topTime != null) {
                if (!TextUtils.isEmpty(topTime.time)) {
                    // isTextOneLine returns true when the text is wider than the available width.
                    // Example: a width of 300 with a time measuring 420 shows firstTime and
                    // endTime on separate lines, provided endTime is non-empty.
                    if (isTextOneLine(topTextView, topTime.time) && !TextUtils.isEmpty(topTime.endTime)) {
                        topTextView.text = """${topTime.firstTime}
${topTime.endTime}"""
                    } else {
                        topTextView.text = topTime.time
                    }
                }

            }
            if (StringUtils.isEmpty(secondText?.trim())) {
                bottomTextView.visibility = GONE
            } else {
                bottomTextView.text = secondText ?: ""
                bottomTextView.visibility = VISIBLE
            }
        })
    }

    /**
     * time joins firstTime and endTime with no separator. Both start out empty.
     */
    class TopTime {
        var firstTime: String = ""
        var endTime: String = ""
        val time: String
            get() = firstTime + endTime
    }

    fun show() {
        // cancel can fire a pending hide's onAnimationCancel, which sets GONE. That is why
        // visibility is set to VISIBLE only after the cancel. Clearing the listener stops the hide
        // listener from firing at the end of this fade.
        animate().cancel()
        animate().setListener(null)
        visibility = VISIBLE
        // animate() returns the same animator each time, so these calls configure one fade to full
        // alpha.
        animate().alpha(1f).duration = animDurationShow
        animate().interpolator = DecelerateInterpolator()
        isShowing = true
        animate().start()
    }

    fun hide() {
        animate().cancel()
        animate().setListener(null)
        animate().alpha(0f).duration = animDurationHide
        animate().interpolator = DecelerateInterpolator()
        // Both end and cancel set GONE, so an interrupted hide still hides the view before show
        // makes it visible again.
        animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = GONE
            }
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                visibility = GONE
            }
        })
        isShowing = false
        animate().start()
    }

    /**
     * 判断文字宽度是否超出一行
     */
    fun isTextOneLine(textView: TextView, text: String?): Boolean {
        val paint: Paint = textView.paint
        // Available width is the view width minus horizontal padding. Before layout the width is
        // 0, so any text with a positive measured width returns true.
        val textWidth = (textView.width - textView.paddingLeft - textView.paddingRight).toFloat()
        return paint.measureText(text) > textWidth
    }

    /** 折叠屏小屏幕折叠态会有一些地方展示显示不下，所以需要调整首页上方文字大小 */
    fun refreshTextViewSize() {
        // Sizes are set in pixels from dimension resources: the tiny variants on a flip tiny
        // screen and the regular ones otherwise.
        if (BaseBuildUtil.isFlipTinyScreen()) {
            topTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.home_top_time_text_size_tiny)
            )
            bottomTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.home_top_sub_location_text_size_tiny)
            )
        } else {
            topTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.home_top_time_text_size)
            )
            bottomTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.home_top_sub_location_text_size)
            )
        }
    }

    /**
     * While visible, the hover event is still dispatched, but it is always reported as handled.
     * Otherwise the normal result is returned.
     */
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        if (visibility == View.VISIBLE) {
            super.dispatchHoverEvent(event)
            return true
        } else {
            return super.dispatchHoverEvent(event)
        }
    }
}
