/*
 * A WorkManager job that restores items from the Google trash. It takes ids only from its input
 * and drops duplicates and any id GoogleSyncDataUtils says needs no recovery push. It then calls
 * GoogleDataRepository.restoreFromTrash, and SyncDataHelper records the result from the returned
 * cursor.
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

class PushRestoreTrashedWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val IDS = "restore_ids"
    }

    override fun doWork(): Result {
        val restoreIds = inputData.getStringArray(IDS)
        if (restoreIds == null) {
            return Result.failure()
        }

        // The same filtered list is used for the request and for the success handler, so both see
        // identical ids. For example, [a, a, b] with b not needing recovery becomes [a].
        val pushFolders = restoreIds.toList().distinct().filter { GoogleSyncDataUtils.isItemNeedPushRecovery(it) }

        GoogleDataRepository.restoreFromTrash(pushFolders, object : GoogleSyncUtil.OperateToGoogleCallBackListener {
            override fun onCallSuccess(physicsGoogleData: Cursor) {
                DefaultLogger.i("GlobalSync--PushRestoreTrashedWork", "PushRestoreTrashedWork success")
                physicsGoogleData?.let {
                    SyncDataHelper.handleSyncedRestoreTrashData(pushFolders, it)
                }
            }

            override fun onCallFail(errorInfo: String) {
                DefaultLogger.e("GlobalSync--PushRestoreTrashedWork", "PushRestoreTrashedWork fail reason is $errorInfo")
            }
        })
        return Result.success()
    }

}
