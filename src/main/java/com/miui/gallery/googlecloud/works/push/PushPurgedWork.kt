/*
 * A WorkManager job that permanently deletes media on Google by media id and, when the repository
 * reports success, clears local metadata for the matching cloud ids. The two id arrays travel as a
 * pair: both are taken from the input, or both are reloaded from SyncDataHelper when either one is
 * missing.
 */
package com.miui.gallery.googlecloud.works.push

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.googlecloud.GoogleDataRepository
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class PushPurgedWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val IDS = "purge_ids"
        const val GOOGLEIDS = "purge_googlemedia_ids"
    }

    override fun doWork(): Result {
        var purgeCloudIds = inputData.getLongArray(IDS)
        var purgeGoogleIds = inputData.getStringArray(GOOGLEIDS)
        // When both arrays are supplied they must line up one to one. For example, 3 cloud ids
        // with 2 media ids fails here, before any fallback.
        if (purgeCloudIds != null && purgeGoogleIds != null
            && purgeGoogleIds.size != purgeCloudIds.size) {
            return Result.failure()
        }
        if (purgeCloudIds == null || purgeGoogleIds == null) {
            val googleIds = SyncDataHelper.getNeedSyncPurgedIds()
            purgeCloudIds = if (googleIds?.cloudIds != null) {
                googleIds.cloudIds.toLongArray()
            } else {
                null
            }
            purgeGoogleIds = googleIds?.mediaIds
        }
        // Fails when the fallback found nothing or when either array is empty, so no delete
        // request is sent without ids on both sides.
        if (purgeCloudIds == null || purgeCloudIds.isEmpty() || purgeGoogleIds.isNullOrEmpty()) {
            return Result.failure()
        }

        GoogleDataRepository.permanentDeleteWithRetry(
            purgeGoogleIds.asList(),
            object : GoogleSyncUtil.PurgedCallBackListener {
                override fun onCallSuccess(result: Boolean?) {
                    DefaultLogger.i("GlobalSync--PushPurgedWork", "PushPurgedWork result = $result")
                    // This runs only in the success callback, so a failed delete leaves the local
                    // metadata untouched.
                    SyncDataHelper.handlePurgeMetadataForPush(purgeCloudIds!!.asList())
                }

                override fun onCallFail(errorInfo: String) {
                    DefaultLogger.e("GlobalSync--PushPurgedWork", "PushPurgedWork fail reason is $errorInfo")
                }
            })
        return Result.success()
    }
}
