/*
 * Closes a widget-related page when a broadcast signals the user is leaving it: a full-screen
 * gesture release, a home key press, a multitask drag start, or screen off. register listens for
 * the gesture and system-dialog actions, plus drag start on pads, while registerScreenOff must be
 * called separately. unregister detaches this receiver from the given context. User-triggered
 * events need a callback and pass true to it. Drag and screen-off events pass false, or finish the
 * context when no callback exists and the context is an Activity.
 */
package com.miui.gallery.gallerywidget.common

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.logger.DefaultLogger

class WidgetRelatedPageActionHelper(
    private val closeCallback: ClosePageCallback? = null
) : BroadcastReceiver() {

    companion object {
        private const val TAG = "WidgetRelatedPageActionHelper"
    }

    fun interface ClosePageCallback {
        fun close(isUserTriggered: Boolean)
    }

    /**
     * Holds the last accepted dispatch time per close reason, in wall-clock milliseconds. Only the
     * "homekey" reason is ever stored.
     */
    val keyDispatchTimeMap: MutableMap<String, Long> by lazy { mutableMapOf() }

    fun register(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.miui.home.fullScreenGesture.actionUp")
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // Exported so broadcasts sent from other processes are delivered.
        context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED)
        if (BaseBuildUtil.isPad()) {
            registerMultiTaskDragStart(context)
        }
        DefaultLogger.d(TAG, "register receiver for widgetRelatedPageAction on $context")
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
        DefaultLogger.d(TAG, "unregister receiver for widgetRelatedPageAction on $context")
    }

    fun registerMultiTaskDragStart(context: Context) {
        val intentFilter = IntentFilter("com.miui.home.action.MULTI_DRAG_START")
        // API 34 and later take the exported flag along with the required sender permission. Older
        // versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(
                this, intentFilter,
                "com.miui.home.permission.MULTI_DRAG_START", null, Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                this, intentFilter,
                "com.miui.home.permission.MULTI_DRAG_START", null
            )
        }

        DefaultLogger.d(TAG, "register receiver for multiDragStart on $context")
    }

    fun registerScreenOff(context: Context) {
        val intentFilter = IntentFilter("android.intent.action.SCREEN_OFF")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(
                this, intentFilter,
                "desktop_to_gallery_with_screen_off", null, Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                this, intentFilter,
                "desktop_to_gallery_with_screen_off", null
            )
        }

        DefaultLogger.d(TAG, "register receiver for multiDragStart on $context")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or missing action is ignored.
        if (intent == null) return
        val action = intent.action ?: return
        DefaultLogger.i(TAG, "onReceive action: $action")
        when (action) {
            "com.miui.home.fullScreenGesture.actionUp" -> {
                if (closeCallback == null) return
                val extra = intent.getIntExtra("actionUpSpeedAndDirection", -1)
                // A missing extra reads as -1, so only the values 5 or 10 close the page.
                if (extra == 5 || extra == 10) {
                    closeCallback.close(true)
                }
            }
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                if (closeCallback == null) return
                val reason = intent.getStringExtra("reason") ?: return
                // Every reason other than "homekey" is ignored.
                if (reason != "homekey") return
                val lastTime = keyDispatchTimeMap[reason] ?: 0L
                val curTime = System.currentTimeMillis()
                // Only accepted presses update the time. Presses at 1000 and 1100 ms make the
                // second one drop (100 < 150), while a third at 1200 is compared with 1000 and
                // closes the page.
                if (curTime - lastTime < 150L) { // avoid dupliated dispatch
                    return
                }
                keyDispatchTimeMap[reason] = curTime
                closeCallback.close(true)
            }
            "com.miui.home.action.MULTI_DRAG_START" -> {
                // close returns Unit, so finish runs only when closeCallback is null.
                closeCallback?.close(false) ?: (context as? Activity)?.finish()
            }
            // This is reached only after registerScreenOff has added the screen-off filter.
            Intent.ACTION_SCREEN_OFF -> {
                closeCallback?.close(false) ?: (context as? Activity)?.finish()
            }
        }
    }
}
