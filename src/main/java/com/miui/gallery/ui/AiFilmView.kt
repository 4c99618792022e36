/*
 * A rounded horizontal row that inflates its own layout, sizes its title by screen class and, on a
 * throttled tap, passes the hosting FragmentActivity to AiFilmJumpHelper.sendQueryToXiaoAi. Both
 * constructors end in init(), so every instance starts hidden and must be made visible by its
 * owner.
 */
package com.miui.gallery.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.miui.gallery.R
import com.miui.gallery.util.AiFilmJumpHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.throttleClick
import com.miui.gallery.widget.RoundedLinearLayout

import miuix.animation.Folme

class AiFilmView : RoundedLinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun init() {
        visibility = GONE
        orientation = LinearLayout.HORIZONTAL
        inflate(context, R.layout.ai_film_view, this)
        // fitView looks up ai_film_title with !!, so it must run after inflate or it throws.
        fitView()
        Folme.useAt(this).touch().handleTouchOf(this)
        // The activity is resolved at tap time; if the context does not resolve to a
        // FragmentActivity, the tap does nothing.
        throttleClick {
            (tryToGetActivityContext(this.context) as? FragmentActivity)?.let { activity ->
                AiFilmJumpHelper.sendQueryToXiaoAi(activity)
            }
        }
    }

    fun fitView() {
        // Text is 22sp only when isLargeScreen() is true and isLargeScreenDevice() is false;
        // otherwise it is 18sp.
        val isLargeScreen = BaseBuildUtil.isLargeScreen() && !BaseBuildUtil.isLargeScreenDevice()
        findViewById<TextView>(R.id.ai_film_title)!!.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (isLargeScreen) 22f else 18f
        )
    }

    // Unwraps a single theme wrapper to reach the hosting activity, if there is one
    fun tryToGetActivityContext(context: Context): Context {
        if (context is Activity) {
            return context
        }
        // Only one wrapper level is unwrapped, so a wrapper around a wrapper falls through to
        // returning the original context.
        if (context is ContextThemeWrapper) {
            val baseContext = context.baseContext
            if (baseContext is Activity) {
                return baseContext
            }
        }
        return context
    }
}
