/*
 * Base fragment for AI screens: applies a fixed theme, calls AiGalleryUtil.setNavigation before
 * creation, and sets action-bar resizability after inflation.
 */
package com.miui.gallery.ai.fragment

import android.os.Bundle
import android.view.View
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ui.BaseFragment

abstract class AiBaseThemeFragment : BaseFragment() {

    /**
     * Read once per inflation, in onViewInflated.
     */
    open fun actionBarIsResizable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // activity!! throws if no activity is attached.
        AiGalleryUtil.setNavigation(activity!!, false)
        super.onCreate(savedInstanceState)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        actionBar?.setResizable(actionBarIsResizable())
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_AiFragment
    }

}
