/*
 * Runs as a WorkManager job that deletes gallery data under a policy taken from its input, then
 * resets sync bookkeeping as that policy requires. Success or failure follows only the delete
 * step's result.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl
import com.miui.gallery.cloud.utils.DeleteDataUtil
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class DeleteAllDataWork constructor(
    private val context: Context,
    private val param: WorkerParameters
) :
    Worker(context, param) {
    override fun doWork(): Result {
        // Policy defaults to 3 when it is absent from the input data; only 1, 2 and 3 get extra
        // handling below.
        val deletePolicy = param.inputData.getInt("deletePolicy", 3);
        DefaultLogger.d(TAG, "DeleteAllDataWork deletePolicy = $deletePolicy")
        // 等待同步完成
        while (GoogleSyncStateImpl.isSyncing) {
            //wait...
        }

        // 删除数据
        var result = DeleteDataUtil.delete(context, deletePolicy)

        GoogleSyncUtil.resetCleanStatus()

        if (deletePolicy == 1 || deletePolicy == 2) {
            //丢弃同步令牌，下次重新拉取。
            GoogleDataRepository.writeSyncTokenInDataStore(null)
        }

        if (deletePolicy == 3) {
            MigrateTrashToCloudUtil.migrateTrashToCloud()

            //主动扫描一次媒体库
            ScannerEngine.getInstance().start()

            //重新触发一次同步
            GoogleSyncUtil.requestGoogleSync()
        }

        // The steps above run whatever the delete returned, so a failed delete still resets status
        // and, for policy 3, requests a new sync.
        return if (result) {
            Result.success()
        } else {
            Result.failure()
        }
    }

    companion object {
        private const val TAG = "GlobalSync--DeleteAllDataWork"
    }
}
