/*
 * A WorkManager job that sends favorite ids to GoogleDataRepository.favorite. The ids come from
 * the input data, or from SyncDataHelper when no array was supplied. On a success callback, the
 * same ids and the returned cursor go to SyncDataHelper to record the synced state.
 */
package com.miui.gallery.googlecloud.works.push

import android.content.Context
import android.database.Cursor
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class PushFavoriteWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val FAVORITE_IDS = "favorite_ids"
    }

    override fun doWork(): Result {
        // An empty array in the input is not replaced by the helper's list, because only a missing
        // key triggers the fallback. An empty list then fails below.
        var favoriteIds = inputData.getStringArray(FAVORITE_IDS)
        if (favoriteIds == null) {
            favoriteIds = SyncDataHelper.getNeedSyncFavoriteIds(true)
        }

        if (favoriteIds.isNullOrEmpty()) {
            return Result.failure()
        }

        GoogleDataRepository.favorite(favoriteIds.toList(), object : GoogleSyncUtil.OperateToGoogleCallBackListener {
            override fun onCallSuccess(physicsGoogleData: Cursor) {
                DefaultLogger.i("GlobalSync--PushFavoriteWork", "PushFavoriteWork success")
                physicsGoogleData?.let {
                    SyncDataHelper.handleSyncedFavoriteData(favoriteIds.toList(), it)
                }
            }

            override fun onCallFail(errorInfo: String) {
                DefaultLogger.e("GlobalSync--PushFavoriteWork", "PushFavoriteWork fail reason is $errorInfo")
            }
        })
        // Success is returned once the request is handed to the repository, and the callback's
        // outcome does not change this result.
        return Result.success()
    }
}
