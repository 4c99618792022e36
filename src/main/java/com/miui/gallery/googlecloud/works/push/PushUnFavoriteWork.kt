package com.miui.gallery.googlecloud.works.push

import android.content.Context
import android.database.Cursor
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class PushUnFavoriteWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val UNFAVORITE_IDS = "unFavorite_ids"
    }

    override fun doWork(): Result {
        var unFavoriteIds = inputData.getStringArray(UNFAVORITE_IDS)
        // With false, getNeedSyncFavoriteIds supplies the pending unfavorite ids; an empty array
        // passed in is not replaced and fails below.
        if (unFavoriteIds == null) {
            unFavoriteIds = SyncDataHelper.getNeedSyncFavoriteIds(false)
        }

        if (unFavoriteIds.isNullOrEmpty()) {
            return Result.failure()
        }

        // Success is returned regardless of which callback fires.
        GoogleDataRepository.unFavorite(unFavoriteIds.toList(), object : GoogleSyncUtil.OperateToGoogleCallBackListener {
            override fun onCallSuccess(physicsGoogleData: Cursor) {
                DefaultLogger.i("GlobalSync--PushUnFavoriteWork", "PushUnFavoriteWork success")
                // Without a cursor the local unfavorite state is left untouched.
                physicsGoogleData?.let {
                    SyncDataHelper.handleUnFavoriteData(unFavoriteIds.toList(), it)
                }
            }

            override fun onCallFail(errorInfo: String) {
                DefaultLogger.e("GlobalSync--PushUnFavoriteWork", "PushUnFavoriteWork fail reason is $errorInfo")
            }
        })
        return Result.success()
    }
}
