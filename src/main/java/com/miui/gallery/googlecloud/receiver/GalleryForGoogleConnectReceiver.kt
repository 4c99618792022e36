/*
 * Shows the Google connection promo on the app's current top activity when the matching broadcast
 * arrives.
 */
package com.miui.gallery.googlecloud.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.miui.gallery.GalleryApp
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger
import miuix.appcompat.app.AppCompatActivity

/**
 * description:
 * 接收请求展示 Google 连接引导的广播，在当前页面展示引导
 */
class GalleryForGoogleConnectReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "GooglePhotosReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if ("com.miui.gallery.action.REQUEST_SHOW_GOOGLE_CONNECT_PROMO" == intent.action) {
            (GalleryApp.getTobActivity()?.get() as AppCompatActivity?)?.let {
                GoogleSyncUtil.showConnectionPromo(it)
            }
            // This line is logged even when no activity was available and no promo was shown.
            DefaultLogger.i(TAG, "received broadcast and show google connect promo")
        }
    }
}
