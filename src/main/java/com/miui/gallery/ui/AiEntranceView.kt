/*
 * Shows a tappable entry card that starts hidden and is made visible by outside code. On tap it
 * makes sure a separate add-on is installed and opens that add-on's page only when it reports
 * itself available. Each time the card ends up visible it posts a task that resizes the title to
 * its text and, once per instance, sets up exposure tracking. Exposure compares the card's window
 * position with a line taken from the bottom navigation bar, or with the screen height when that
 * bar is missing, and rechecks on every scroll of the nearest enclosing NestedScrollView.
 * location, showLineY and startExpose carry state between these steps.
 */
package com.miui.gallery.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.util.AiImageJumpHelper
import com.miui.gallery.util.AiPhotosHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.market.AiPortraitInstall
import com.miui.gallery.widget.RoundedLinearLayout
import miuix.animation.Folme
import miuix.core.widget.NestedScrollView

class AiEntranceView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    RoundedLinearLayout(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Reused buffer for getLocationInWindow; index 1, the y coordinate, is read both when finding
     * the bar and in the exposure check.
     */
    private val location = IntArray(2)
    /**
     * Exposure threshold y. It starts at the screen height and is replaced by the bottom bar's y
     * the first time addExposeListener finds that bar.
     */
    private var showLineY = ScreenUtils.getCurScreenHeight()
    /**
     * True while the card counts as exposed, so one expose event is sent each time it enters view;
     * it is reset when the card leaves.
     */
    private var startExpose = false
    private var hasInitExpose = false

    /**
     * Clears any cached auth token for the add-on service on a background pool, but only once
     * system permission is granted, and does this before the view is built.
     */
    init {
        if (BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed()) {
            AiPhotosHelper.invalidateAuthToken(context.applicationContext)
        }
        init()
    }


    fun init() {
        id = R.id.ai_entrance_view
        visibility = GONE
        orientation = HORIZONTAL
        // Inflates the layout with this view as root, so the findViewById calls below search
        // inside the card.
        inflate(context, R.layout.ai_entrance_view, this)
        fitView()
        Folme.useAt(this).touch().handleTouchOf(this)
        // Taps are throttled and always tracked. The jump happens only when the context resolves
        // to a FragmentActivity, installIfNotExist returns true and the add-on reports available;
        // otherwise the tap ends after tracking.
        this.throttleClick(block = {
            TrackController.trackClick("403.103.1.1.31394")
            val activity = tryToGetActivityContext(it.context)
            if (activity is FragmentActivity) {
                if (AiPortraitInstall.getInstance()
                        .installIfNotExist(activity, null, false)
                ) {
                    if (AiPortraitInstall.getInstance().isAiPortraitAvailable()) {
                        AiImageJumpHelper.jumpToAiPage(activity)
                    }
                }
            }
        })
    }

    /**
     * Large screens get a 22sp title and a 113x144dp image, others an 18sp title and a 79x107dp
     * image. Reassigning layoutParams requests a new layout.
     */
    fun fitView() {
        val largeScreen = BaseBuildUtil.isLargeScreen()
        findViewById<TextView>(R.id.ai_entrance_title)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (largeScreen) 22f else 18f)
        }
        findViewById<ImageView>(R.id.ai_entrance_img).apply {
            val params = layoutParams
            params.height =
                (if (largeScreen) ScreenUtils.dpToPixel(144f) else ScreenUtils.dpToPixel(107f)).toInt()
            params.width =
                (if (largeScreen) ScreenUtils.dpToPixel(113f) else ScreenUtils.dpToPixel(79f)).toInt()
            layoutParams = params
        }
    }

    /**
     * Reads this.visibility after super, so the work runs only when the card really ends up
     * VISIBLE. post defers it to a later main-thread message, after the view has been laid out
     * with its new visibility.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (this.visibility == VISIBLE) {
            post {
                resetTitleHeight()
                addExposeListener()
            }
        }
    }

    fun resetTitleHeight() {
        findViewById<TextView>(R.id.ai_entrance_title)!!.apply {
            val layoutParams = layoutParams
            layoutParams.height = reMeasureTextViewHeight(this)
            setLayoutParams(layoutParams)
        }
    }

    /**
     * Builds a throwaway TextView with the same line count, pixel text size and text. It measures
     * that view with an unspecified width (spec 0) and a height capped at 10000px, then returns
     * the measured height. The real view's width plays no part.
     */
    fun reMeasureTextViewHeight(textView: TextView): Int {
        val tempView = TextView(context)
        tempView.setLines(textView.lineCount)
        tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.textSize)
        tempView.text = textView.text
        tempView.measure(
            0,
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST)
        )

        return tempView.getMeasuredHeight()
    }

    /**
     * hasInitExpose limits this to once per instance. The first ensureExposeView call covers a
     * card that is already on screen before any scroll happens.
     */
    fun addExposeListener() {
        if (hasInitExpose) return
        val activity = tryToGetActivityContext(context)
        if (activity is Activity) {
            val bottomView = activity.findViewById<View>(R.id.miuix_bottom_navigation_bar)
            if (bottomView != null) {
                bottomView.getLocationInWindow(location)
                showLineY = location[1]
                DefaultLogger.d(
                    "AiEntranceView",
                    "view originalY is $showLineY"
                )
            }
        }
        ensureExposeView()
        addScrollViewScrollListener()
        hasInitExpose = true
    }

    /**
     * Unwraps only one level of ContextThemeWrapper. Deeper wrappers and non-activity contexts
     * come back unchanged, and callers then find no Activity and skip their work.
     */
    fun tryToGetActivityContext(context: Context): Context {
        if (context is Activity) return context
        if (context is ContextThemeWrapper) {
            val realContext = context.baseContext
            if (realContext is Activity) {
                return realContext
            }
        }
        return context
    }

    fun addScrollViewScrollListener() {
        // setOnScrollChangeListener replaces any listener already set on that scroll view.
        getNestScrollParent(this)?.setOnScrollChangeListener { _, _, _, _, _ ->
            ensureExposeView()
        }
    }

    fun ensureExposeView() {
        this.getLocationInWindow(location)
        // With showLineY 2000 and height 300, the card counts as exposed once its top y is at or
        // above 1900, that is, at least a third of its height above the line.
        if (location[1] <= showLineY - height / 3) {
            if (!startExpose) {
                startExpose = true
                TrackController.trackExpose("403.103.0.1.31469")
                DefaultLogger.d("AiEntranceView", "start expose")
            }
        } else {
            startExpose = false
        }
    }

    /**
     * Walks up the parents recursively. It returns null when it reaches a parent that is not a
     * View, such as the view root, without meeting a NestedScrollView; no scroll listener is set
     * then.
     */
    fun getNestScrollParent(child: View): NestedScrollView? {
        val parent = child.parent
        if (parent is NestedScrollView) {
            return parent
        } else if (parent is View) {
            return getNestScrollParent(parent)
        }
        return null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    companion object
}
