/*
 * Records alert dialog windows, only on flip devices when not on the tiny screen, and closes them
 * all at once for an activity. A live window whose decor view is attached is removed immediately
 * from the activity's WindowManager. Otherwise it is dismissed through its Dialog callback. An
 * error on one window is logged and the loop moves on, and the list is emptied at the end of every
 * dismiss call.
 */
package com.miui.gallery.ui.featured.utils

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.BaseBuildUtil
import java.lang.ref.WeakReference

object FlipAlertDialogManager {
    private const val TAG = "FlipAlertDialogManager"
    /**
     * Weak references let windows of finished dialogs be collected without this object keeping
     * them reachable.
     */
    private val alertDialogWindows = mutableListOf<WeakReference<Window>>()

    fun addAlertDialogWindow(window: Window?) {
        if (window != null && BaseBuildUtil.isFlipDevice() && !BaseBuildUtil.isFlipTinyScreen()) {
            alertDialogWindows.add(WeakReference(window))
        }
    }

    fun dismissAllAlertDialogs(activity: Activity) {
        DefaultLogger.w(TAG, "dismiss All alertDialogs")
        val windowManager: WindowManager? = activity.getSystemService(WindowManager::class.java)
        if (alertDialogWindows.isNotEmpty()) {
            val iterator = alertDialogWindows.iterator()
            while (iterator.hasNext()) {
                val window = iterator.next().get()
                if (window != null) {
                    try {
                        if (window.decorView.isAttachedToWindow) {
                            windowManager?.removeViewImmediate(window.decorView)
                        } else {
                            // A detached window is dismissed only if its callback is a Dialog;
                            // otherwise nothing happens to it.
                            val dialog = (window.callback as? Dialog)
                            dialog?.dismiss()
                        }
                    } catch (e: Exception) {
                        DefaultLogger.e(TAG, "dismissAllAlertDialogs method execution error: ${e.message}")
                    }
                } else {
                    iterator.remove()
                }
            }
        }
        // Live references are dropped too, so later calls do not touch these windows again unless
        // they are added anew.
        alertDialogWindows.clear()
    }
}
