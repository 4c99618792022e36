/*
 * Applies the library's automatic layout UI mode, then makes the status bar translucent. Only on
 * tablets with useTabletFlag set does it make the navigation bar translucent too, and a null
 * window skips the flags.
 */
package com.miui.gallery.util

import android.app.Activity
import android.view.WindowManager

import miuix.appcompat.app.LayoutUiModeHelper
import miuix.os.Build

object LayoutUiModeUtils {
    fun autoSetLayoutUiMode(activity: Activity, useTabletFlag: Boolean) {
        LayoutUiModeHelper.autoSetLayoutUiMode(activity)
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (useTabletFlag && Build.IS_TABLET) {
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }
}
