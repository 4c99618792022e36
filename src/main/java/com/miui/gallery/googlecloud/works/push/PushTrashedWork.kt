/*
 * A WorkManager job that moves items to the Google trash. Ids come from the input or, when absent,
 * from SyncDataHelper. Duplicates and ids that GoogleSyncDataUtils does not flag for a push are
 * removed. The remaining list goes to GoogleDataRepository.moveToTrash, and SyncDataHelper records
 * the returned cursor on success.
 */
package com.miui.gallery.googlecloud.works.push

import android.content.Context
import android.database.Cursor
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.googlecloud.utils.GoogleSyncDataUtils
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class PushTrashedWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val IDS = "delete_ids"
    }

    override fun doWork(): Result {
        var deleteIds = inputData.getStringArray(IDS)
        if (deleteIds == null) {
            deleteIds = SyncDataHelper.getNeedSyncDeleteIds()
        }

        // Only a null list fails. An empty one passes through the filter and ends in success
        // without a remote call.
        if (deleteIds == null) {
            return Result.failure()
        }
        val pushFolders = deleteIds.toList().distinct().filter { GoogleSyncDataUtils.isItemNeedPushDelete(it) }
        if (pushFolders.isNotEmpty()) {
            GoogleDataRepository.moveToTrash(pushFolders, object : GoogleSyncUtil.OperateToGoogleCallBackListener {
                override fun onCallSuccess(physicsGoogleData: Cursor) {
                    DefaultLogger.i("GlobalSync--PushDeletedWork", "PushDeletedWork success")
                    physicsGoogleData?.let {
                        SyncDataHelper.handleSyncedTrashData(pushFolders, it)
                    }
                }

                override fun onCallFail(errorInfo: String) {
                    DefaultLogger.e("GlobalSync--PushDeletedWork", "PushDeletedWork fail reason is $errorInfo")
                }
            })
        }

        // Success is reported whether or not anything was sent and before the callback is known to
        // have fired.
        return Result.success()
    }

}
