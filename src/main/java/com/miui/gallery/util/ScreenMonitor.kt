/*
 * Shares one screen on/off broadcast receiver among any number of listeners by reference counting.
 * The first start registers the receiver, and the end that brings the count back to zero
 * unregisters it and clears the listeners. Each broadcast stores the new state in screenOn and
 * calls every listener with it. Listeners sit in a copy-on-write list, so a broadcast can iterate
 * them while synchronized start or end changes the list.
 */
package com.miui.gallery.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.miui.gallery.GalleryApp
import java.util.concurrent.CopyOnWriteArrayList

class ScreenMonitor {
    /**
     * Assumed on until the first broadcast arrives.
     */
    var screenOn = true
    /**
     * Counts start calls not yet matched by end.
     */
    var mCount = 0
    var listeners = CopyOnWriteArrayList<((isScreenOn: Boolean)->Unit)>()

    companion object {
        @JvmField
        val instance = SingletonHolder.holder
    }

    object SingletonHolder {
        val holder = ScreenMonitor()
    }

    @Synchronized
    fun start(listener: (screenOn: Boolean) -> Unit){
        if (mCount == 0) {
            val screenOnFilter = IntentFilter()
            screenOnFilter.addAction(Intent.ACTION_SCREEN_ON)
            screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF)
            GalleryApp.sGetAndroidContext().registerReceiver(mScreenOnReceiver, screenOnFilter)
        }
        // Counts every call, including a repeated listener, so a duplicate listener is invoked
        // twice per broadcast.
        mCount++
        listeners.add(listener)
    }

    @Synchronized
    fun end(listener: (screenOn: Boolean) -> Unit){
        // Removes only one occurrence, matched by equality, so callers pass the same lambda
        // instance given to start.
        listeners.remove(listener)
        mCount--
        if (mCount == 0) {
            ReceiverUtils.safeUnregisterReceiver(GalleryApp.sGetAndroidContext(), mScreenOnReceiver)
            listeners.clear()
        }
    }

    fun handleScreenChange() {
        for (listener in listeners) {
            listener?.invoke(screenOn)
        }
    }


    /**
     * Both actions write screenOn before notifying, so listeners that read it later see the same
     * value.
     */
    val mScreenOnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_SCREEN_ON == action) {
                screenOn = true
                handleScreenChange()
            }
            if (Intent.ACTION_SCREEN_OFF == action) {
                screenOn = false
                handleScreenChange()
            }
        }
    }
}
