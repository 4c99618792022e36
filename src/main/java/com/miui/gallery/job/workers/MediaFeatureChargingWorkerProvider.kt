/*
 * Runs media feature tasks from a periodic background job that WorkManager schedules only while
 * the device is charging. The provider builds the request, and the nested worker does the work. A
 * shared atomic flag stops runs from overlapping, and exec then starts each task whose
 * MediaFeatureManager switch is on.
 */
package com.miui.gallery.job.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.assistant.process.ExistAnalyticFaceAndSceneChargingTask
import com.miui.gallery.assistant.process.ExistImageFeatureChargingTask
import com.miui.gallery.job.IPeriodicWorkerProvider
import com.miui.gallery.job.PeriodicWorkerProvider
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@PeriodicWorkerProvider(uniqueName = "com.miui.gallery.job.MediaFeatureCharging", unique = true)
class MediaFeatureChargingWorkerProvider : IPeriodicWorkerProvider {
    override fun getWorkRequest(): PeriodicWorkRequest {
        // Repeats every 3 hours, and the charging constraint holds each run until the device is
        // charging.
        return PeriodicWorkRequest.Builder(MediaFeatureChargingWorker::class.java, 3, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiresCharging(true).build()).build()
    }

    class MediaFeatureChargingWorker(context: Context, workerParams: WorkerParameters) : TrackedWorker(context, workerParams) {
        companion object {
            // Guards against overlapping executions of this worker
            @JvmField
            val isRunning = AtomicBoolean(false)
        }

        override fun doWork(): Result {
            // The compareAndSet call sets the flag from false to true in one atomic step, so an
            // overlapping call sees true and only logs.
            if (isRunning.compareAndSet(false, true)) {
                try {
                    exec()
                } finally {
                    // The flag is reset in finally so that an exception from exec cannot block all
                    // later runs.
                    isRunning.set(false)
                }
            } else {
                DefaultLogger.d("MediaFeatureChargingWorkerProvider", "A same job is still running.")
            }

            // Both skipped and finished runs report success, so WorkManager does not retry either
            // one.
            return Result.success()
        }

        fun exec() {
            // The two checks are independent, so both tasks can run one after the other in the
            // same run.
            if (MediaFeatureManager.isImageFeatureCalculationEnable()) {
                DefaultLogger.d("MediaFeatureChargingWorkerProvider", "process task ExistImageFeatureChargingTask")
                val task = ExistImageFeatureChargingTask(3 * 3)
                task.process(null)
            }
            if (MediaFeatureManager.isStoryGenerateEnable()) {
                DefaultLogger.d("MediaFeatureChargingWorkerProvider", "process task ExistAnalyticFaceAndSceneChargingTask")
                val task = ExistAnalyticFaceAndSceneChargingTask(3 * 4)
                task.process(null)
            }
        }
    }
}
