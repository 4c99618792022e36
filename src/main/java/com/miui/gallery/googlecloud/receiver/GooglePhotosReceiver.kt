/*
 * Starts owner data sync when Google Photos broadcasts a metadata sync, but only while the app is
 * in the foreground. Requests are limited to at most one per 10 seconds, using a timestamp shared
 * by all instances.
 */
package com.miui.gallery.googlecloud.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.ProcessUtils
import com.miui.gallery.util.logger.DefaultLogger

/**
 * description:
 * 接收应用彼此之间的广播
 */
class GooglePhotosReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "GlobalSync--GooglePhotosReceiver"
        @JvmField
        var sLastTime: Long = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Checked before the action, so any broadcast arriving in the background is dropped and
        // does not move the throttle window.
        if(!ProcessUtils.isAppInForeground()){
            DefaultLogger.d(TAG, "app is in background return")
            return
        }
        if ("com.google.android.libraries.photos.sdk.backup.GALLERY_API_METADATA_SYNC" == intent.action) {
            val currentTime = System.currentTimeMillis()
            // 限制通知的次数
            if (currentTime - sLastTime > 10000L) {
                DefaultLogger.fd(TAG, "GooglePhotosReceiver metadata_sync")
                // 开始从服务读取 owner 的信息
                GoogleSyncUtil.startSyncOwnerData(false)
                // Updated only when a sync starts, so ignored broadcasts do not extend the window.
                sLastTime = currentTime
            }
        }
    }
}
