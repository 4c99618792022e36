package com.miui.gallery.job.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miui.gallery.util.logger.DefaultLogger

/**
 * The gallery's background workers: a WorkManager worker whose stop is logged with the work's id
 * and how long it had run.
 */
abstract class TrackedWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val createdAt = System.currentTimeMillis()

    override fun onStopped() {
        DefaultLogger.w(javaClass.simpleName, "work %s stopped after %d ms", id, System.currentTimeMillis() - createdAt)
        super.onStopped()
    }
}
