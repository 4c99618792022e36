package com.miui.pickdrag.utils

import android.app.Activity
import android.view.WindowInsetsController

/**
 * Sets the look of an activity's status and navigation bars.
 */
object SystemBarManager {

    /** Dark status-bar icons on a light bar when light is true, light icons otherwise. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        val controller = activity.window.insetsController ?: return
        val flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        controller.setSystemBarsAppearance(if (light) flag else 0, flag)
    }

    /** The navigation bar's colour, with dark buttons when light is true. */
    @JvmStatic
    fun setNavigationBar(activity: Activity, light: Boolean, color: Int) {
        val window = activity.window
        window.navigationBarColor = color
        val controller = window.insetsController ?: return
        val flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        controller.setSystemBarsAppearance(if (light) flag else 0, flag)
    }
}
