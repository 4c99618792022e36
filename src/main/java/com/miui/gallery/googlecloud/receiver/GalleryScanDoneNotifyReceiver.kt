/*
 * Reacts once to the scan-finished broadcast. On global builds it recovers saved data and only
 * then starts media sync, so the recovery runs against a scanned database. On every build it
 * clears the cold-start flag and unregisters itself.
 */
package com.miui.gallery.googlecloud.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.miui.gallery.provider.datarecovery.SaveAndRecoverDataHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * description:
 * 接收扫描结束的广播
 * 如果是国际版，则恢复数据并开始同步媒体数据
 */
class GalleryScanDoneNotifyReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "GlobalSync--GalleryScanDoneNotifyReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if ("com.miui.gallery.action.SCAN_DONE_NOTIFY" == intent.action) {
            if (BuildUtil.isGlobal()) {
                // 需要在扫描数据库之后执行恢复数据
                SaveAndRecoverDataHelper.dataRecover()
                // 开始同步媒体数据
                GoogleSyncUtil.startSyncMediaData()
            }
            // Runs on every build, so after the first scan-done broadcast the flag no longer
            // reports a cold start.
            GoogleSyncUtil.mIsAppColdCreate.set(false)
            DefaultLogger.fd(TAG,"received broadcast scan done notify")
            // 取消扫描完毕的广播监听
            GoogleSyncUtil.unregisterScanDoneNotify()
        }
    }
}
