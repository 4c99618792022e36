/*
 * A WorkManager job that removes favorites on Google and blocks its worker thread until the
 * repository callback arrives. Ids come from the input, or from SyncDataHelper called with false.
 * The job then calls GoogleDataRepository.unFavorite and lets SyncDataHelper apply the returned
 * cursor. The callback's outcome is mapped to success or retry.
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class PushUnFavoriteWork(context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        const val UNFAVORITE_IDS = "unFavorite_ids"
    }

    override fun doWork(): Result {
        var unFavoriteIds = inputData.getStringArray(UNFAVORITE_IDS)
        if (unFavoriteIds == null) {
            unFavoriteIds = SyncDataHelper.getNeedSyncFavoriteIds(false)
        }

        if (unFavoriteIds.isNullOrEmpty()) {
            return Result.failure()
        }

        // Waits for a callback; success is returned only when the remote call succeeds, otherwise retry.
        val latch = CountDownLatch(1)
        // Carries the outcome from the callback thread back to doWork once the latch opens.
        val succeeded = AtomicBoolean(false)
        GoogleDataRepository.unFavorite(unFavoriteIds.toList(), object : GoogleSyncUtil.OperateToGoogleCallBackListener {
            override fun onCallSuccess(physicsGoogleData: Cursor) {
                try {
                    DefaultLogger.i("GlobalSync--PushUnFavoriteWork", "PushUnFavoriteWork success")
                    physicsGoogleData?.let {
                        SyncDataHelper.handleUnFavoriteData(unFavoriteIds.toList(), it)
                    }
                    // Set only after local handling finishes without throwing. If handling throws,
                    // the finally block still opens the latch and the job retries.
                    succeeded.set(true)
                } finally {
                    latch.countDown()
                }
            }

            override fun onCallFail(errorInfo: String) {
                DefaultLogger.e("GlobalSync--PushUnFavoriteWork", "PushUnFavoriteWork fail reason is $errorInfo")
                latch.countDown()
            }
        })
        // Waits with no timeout, so doWork returns only after one of the two callbacks counts
        // down.
        latch.await()
        return if (succeeded.get()) Result.success() else Result.retry()
    }
}
