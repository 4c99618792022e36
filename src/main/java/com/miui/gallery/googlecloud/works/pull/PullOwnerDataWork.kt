/*
 * A WorkManager job that, only while GoogleSyncStateImpl reports backup enabled, has
 * GoogleSyncUtil query media data using the full-update flag read from its input.
 */
package com.miui.gallery.googlecloud.works.pull

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl
import com.miui.gallery.sync.google.utils.GoogleSyncUtil

/**
 * Pull owner media data to local when backup is enabled
 */
class PullOwnerDataWork(context: Context, param: WorkerParameters) : Worker(context, param) {
    companion object {
        const val IS_FULL_UPDATE = "IS_FULL_UPDATE"
    }

    override fun doWork(): Result {
        val isFullUpdate = inputData.getBoolean(IS_FULL_UPDATE, false)
        // With backup off, nothing is queried but the job still ends with success.
        if (GoogleSyncStateImpl.isBackupEnabled) {
            GoogleSyncUtil.queryMediaData(isFullUpdate)
        }
        return Result.success()
    }
}
