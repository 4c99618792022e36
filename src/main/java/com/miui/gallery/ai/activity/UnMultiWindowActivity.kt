/*
 * Base activity that covers its window with a tip overlay while in multi-window mode and removes
 * it when the mode ends. The overlay is checked again on every resume and on every multi-window
 * mode change, so it tracks the current mode. The overlay is built once and reused.
 */
package com.miui.gallery.ai.activity

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.util.logger.DefaultLogger

open class UnMultiWindowActivity : BaseActivity() {

    /**
     * The tip overlay, inflated on first use in multi-window mode; once set it stays non-null even
     * after removal, so later checks reuse it and its listeners.
     */
    var view: View? = null

    override fun onResume() {
        super.onResume()
        checkMultiWindowState()
    }

    /**
     * Safe to call repeatedly: the parent check stops a second add, and removal only happens when
     * the view is attached.
     */
    fun checkMultiWindowState() {
        if (isInMultiWindowMode) {
            if (view == null) {
                // Inflated without a parent, so its size comes from the full-window layout params
                // given to addView.
                view = LayoutInflater.from(this).inflate(R.layout.ai_layout_multi_window_tip, null)
                // The tip's back image triggers the same back handling as the system back key.
                view?.findViewById<View>(R.id.back_image)?.setOnClickListener {
                    onBackPressed()
                }
                val decorView = window.decorView
                val tipView = view
                // Pads the tip sides by navigation bar insets ignoring visibility, so the padding
                // stays when the bar is hidden. The decor view's own inset handling still runs.
                decorView.setOnApplyWindowInsetsListener { v, insets ->
                    val navigationBarInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                    tipView?.setPadding(navigationBarInsets.left,0,navigationBarInsets.right,0)
                    tipView?.findViewById<View>(R.id.back_image)?.setPadding(navigationBarInsets.left,0,0,0)
                    v.onApplyWindowInsets(insets)
                }
            }
            // Already attached means nothing to do; adding a view that has a parent would throw.
            if (view?.parent != null) {
                return
            }
            val decorView = window.decorView
            // If the decor view is not a ViewGroup, the tip is simply not shown.
            if(decorView is ViewGroup){
                decorView.addView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } else {
            // Outside multi-window mode the tip is detached but kept for reuse; the insets
            // listener stays on the decor view.
            view?.let { v ->
                (v.parent as? ViewGroup)?.removeView(v)
            }
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        checkMultiWindowState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DefaultLogger.d("TAG-UnMultiWindowActivity","onConfigurationChanged: config has change ${newConfig.uiMode}")
    }


    companion object{

    }
}
