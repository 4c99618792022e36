/*
 * Provides a clickable, rounded horizontal entrance row that starts hidden and tracks an exposure
 * event whenever it comes into view above the bottom navigation bar. Each call to show it launches
 * refreshLibrary on the click listener on an IO coroutine. After layout, it runs addExposeListener
 * once, which reads the bar's top, checks exposure at once and hooks the nearest NestedScrollView
 * so that every scroll checks again. Detaching from the window calls cancelJob on the click
 * listener.
 */
package com.miui.gallery.ai.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiAccessHelper
import com.miui.gallery.ai.utils.AiIntentUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.RoundedLinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.core.widget.NestedScrollView

class AiEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    RoundedLinearLayout(context, attrs, defStyle) {
    private val location = IntArray(2)
    /**
     * Guards the exposure setup so the bar lookup and the scroll hook run only once per view.
     */
    private var hasInitExpose = false
    /**
     * This flag is true while the view counts as exposed, so an event is tracked once each time
     * the view enters view, not on every scroll.
     */
    private var startExpose = false
    /**
     * This is the window Y used as the bottom of the visible area. It defaults to the screen
     * height and is replaced by the bottom bar's top when that bar is found.
     */
    private var showLineY = ScreenUtils.getCurScreenHeight()

    private val mClickListener by lazy {  AiEntranceViewClickListener()}

    init{
        AiAccessHelper.invalidateAuthToken(context.applicationContext)
        init()
    }

    fun init() {
        id = R.id.ai_entrance_view
        // The view starts hidden, and setVisibility(VISIBLE) later triggers the refresh and the
        // exposure setup.
        visibility = View.GONE
        orientation = HORIZONTAL
        inflate(context, R.layout.ai_entrance_view, this)
        Folme.useAt(this).touch().handleTouchOf(this)
        setOnClickListener(mClickListener)
    }

    override fun setVisibility(visibility: Int) {
        if(visibility == View.VISIBLE) {
            // A new scope on Dispatchers.IO keeps refreshLibrary off the calling thread, and it
            // runs on every call with VISIBLE.
            CoroutineScope(Dispatchers.IO).launch {
                DefaultLogger.w(TAG, "refresh library")
                mClickListener.refreshLibrary()
            }

        }
        super.setVisibility(visibility)
        // This checks the resulting visibility, and post defers the setup until after layout, so
        // location and height hold real values.
        if (getVisibility() == View.VISIBLE) {
            post {
                addExposeListener()
            }
        }
    }

    fun addExposeListener() {
        if (hasInitExpose) {
            return
        }
        val activity = AiIntentUtils.tryToGetActivityContext(context)
        if(activity is Activity){
            val bottomBar = activity.findViewById<View>(R.id.miuix_bottom_navigation_bar)
            if(bottomBar != null){
                // location[1] becomes the bar's top edge in window coordinates.
                bottomBar.getLocationInWindow(location)
                showLineY = location[1]
                DefaultLogger.d(TAG, "view originalY is $showLineY")
            }
        }
        // Exposure is checked once right away, because a view already on screen may never get a
        // scroll callback.
        ensureExposeView()
        addScrollViewScrollListener()
        hasInitExpose = true
    }

    fun addScrollViewScrollListener() {
        // Without a NestedScrollView ancestor, exposure is checked only the one time in
        // addExposeListener.
        val nestScrollParent = getNestScrollParent(this) ?: return
        nestScrollParent.setOnScrollChangeListener { _, _, _, _, _ ->
            ensureExposeView()
        }
    }

    fun ensureExposeView() {
        getLocationInWindow(location)
        // Counts as exposed once at least a third of the view is above the bottom navigation bar
        if (location[1] <= showLineY - height / 3) {
            // For example, with the line at 2000 and a height of 300, height / 3 is 100, so the
            // event fires once the top Y is at or below 1900.
            if (!startExpose) {
                startExpose = true
                TrackController.trackExpose("403.103.0.1.31469")
                DefaultLogger.d(TAG, "start expose")
            }
        } else {
            // Moving back below the line clears the flag, so the next return into view tracks the
            // event again.
            startExpose = false
        }
    }

    /**
     * Climbs the parents recursively until it finds a NestedScrollView or reaches a parent that is
     * not a View, such as the view root, and returns null in that case.
     */
    fun getNestScrollParent(view: View): NestedScrollView? {
        val parent = view.parent
        if (parent is NestedScrollView) {
            return parent
        } else if (parent is View) {
            return getNestScrollParent(parent)
        } else {
            return null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mClickListener.cancelJob()
    }

    companion object {
        private const val TAG = "AiEntranceView"
    }
}
