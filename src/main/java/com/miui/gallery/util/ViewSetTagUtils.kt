/*
 * Stores a Boolean on an activity's decor view under R.id.tag_decorView and reads it back;
 * applyTranslucentBehavior stores that value before adding or clearing the translucent navigation
 * window flag to match it.
 */
package com.miui.gallery.util

import android.app.Activity
import android.view.WindowManager
import com.miui.gallery.R

object ViewSetTagUtils {
    /**
     *设置状态栏颜色变换标记
     */
    fun setTag(activity: Activity?, isDarkStatusBarMode: Boolean) {
        if (activity == null || activity.window == null || activity.window.decorView == null)
            return
        activity.window.decorView.setTag(R.id.tag_decorView, isDarkStatusBarMode)
    }

    /**
     *获取状态栏颜色变换标记
     */
    fun getTag(activity: Activity?): Boolean {
        if (activity == null || activity.window == null || activity.window.decorView == null) {
            return false
        }
        // A missing tag reads as false, as does a null activity, window or decor view.
        return activity.window.decorView.getTag(R.id.tag_decorView)
            ?.let { it as Boolean }
            ?:let {
            false
        }
    }

    fun applyTranslucentBehavior(activity: Activity?, showStatusBar: Boolean) {
        if (activity == null || activity.window == null) return
        // The same value is stored as the tag, so getTag later returns the last showStatusBar
        // passed here.
        setTag(activity, showStatusBar)
        if (showStatusBar) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }
}
