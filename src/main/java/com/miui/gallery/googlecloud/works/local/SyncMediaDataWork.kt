/*
 * Runs one round of global media sync as a WorkManager worker. The steps run in this order: media
 * store ids, trashed media, then non-trashed media. Each later step is skipped once the work is
 * stopped. The finally block always releases state and may queue another delayed round. doWork
 * reports success even when a step throws.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.googlecloud.utils.MediaDataHelper
import com.miui.gallery.googlecloud.works.GalleryWorkManager
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

class SyncMediaDataWork(val context: Context, val param: WorkerParameters
) : Worker(context, param) {
	companion object{
		private const val TAG = "GlobalSync--SyncMediaDataWork"
	}

	@Volatile
	private var cancelled: Boolean = false

	override fun doWork(): Result {

		val startTime = System.currentTimeMillis()

		// Stays false when an exception or a stop skips the last step, so no follow-up round is
		// queued.
		var hasMore : Boolean = false;
		try {
			MediaDataHelper.initMediaData()
			syncMediaStoreId(context)
			if (!isStopped) syncMediaTrashedData(context)
			if (!isStopped) hasMore = syncMediaNoTrashedData(context)
		} catch (e: Exception) {
			// The exception is only printed; execution continues into finally and then returns
			// success.
			e.printStackTrace()
		} finally {
			DefaultLogger.fd(TAG, "SyncMediaDataWork execute total time : [%s] ms", System.currentTimeMillis() - startTime)
			continueNext()
			rescheduleIfHasMore(hasMore)
		}
		return Result.success()
	}

	fun rescheduleIfHasMore(hasMore: Boolean) {
		// Queues unique one-time work named after this class with a 500 ms delay, only when the
		// last step reported more data and the work was not stopped.
		if (hasMore && !isStopped) {
			DefaultLogger.fd(TAG, "syncMediaNoTrashedData has more, reschedule next round after %s ms", 500L)
			GalleryWorkManager.executeUniqueOneTimeWorkWithDelay(
				SyncMediaDataWork::class.java,
				Data.Builder().build(),
				SyncMediaDataWork::class.java.simpleName,
				500L
			)
		}
	}

	override fun onStopped() {
		super.onStopped()
		cancelled = true
		DefaultLogger.fd(TAG, "SyncMediaDataWork onStopped, cancelling scan tasks")
	}

	fun isCancelled(): Boolean {
		return cancelled || isStopped
	}

	fun syncMediaStoreId(context: Context) {
		val startTime = System.currentTimeMillis()

		MediaStoreIdSynchronizer(context).beginSynchronize()
		DefaultLogger.fd(TAG, "syncMediaStoreId execute time : [%s] ms", System.currentTimeMillis() - startTime)
	}

	fun syncMediaTrashedData(context: Context) {
		val startTime = System.currentTimeMillis()
		MediaTrashSynchronizer(context).synchronizeMediaTrashLibrary()
		DefaultLogger.fd(TAG, "syncMediaTrashedData execute time : [%s] ms", System.currentTimeMillis() - startTime)
	}

	fun syncMediaNoTrashedData(context: Context): Boolean {
		val startTime = System.currentTimeMillis()
		val synchronizeMediaLibrary =
			MediaSynchronizer(context, this@SyncMediaDataWork).synchronizeMediaLibrary()
		DefaultLogger.fd(TAG, "syncMediaNoTrashedData execute time : [%s] ms", System.currentTimeMillis() - startTime)
		return synchronizeMediaLibrary
	}

	fun continueNext() {
		// Runs after every round, even a failed one. It resets the syncing status, starts the
		// owner-data sync, and releases the media data set up by initMediaData.
		GoogleSyncUtil.resetSyncingMediaStatus()
		GoogleSyncUtil.startSyncOwnerData()
		MediaDataHelper.release()
	}

}
