package com.miui.pickdrag.utils

import android.app.Activity
import android.content.Context
import miui.util.DeviceLevel

/**
 * Facts about the device that the pick-and-drag screens lay out by.
 */
object Device {

    /** A high-tier device (the vendor's device level of its memory). */
    @JvmStatic
    fun isHighDevice(): Boolean {
        return DeviceLevel.getDeviceLevel(DeviceLevel.RAM, DeviceLevel.RAM) == DeviceLevel.HIGH
    }

    /** The navigation bar's height in pixels (the framework's dimension), 0 where it has none. */
    @JvmStatic
    fun getNavBarHeight(activity: Activity?): Int {
        val resources = activity?.resources ?: return 0
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** Whether the system navigates by full-screen gestures (navigation mode 2) instead of buttons. */
    @JvmStatic
    fun isFullScreenGestureNav(context: Context?): Boolean {
        val resources = context?.resources ?: return false
        val id = resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
        return id > 0 && resources.getInteger(id) == 2
    }
}
