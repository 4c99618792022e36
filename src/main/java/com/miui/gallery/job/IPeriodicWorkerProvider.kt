package com.miui.gallery.job

import androidx.work.PeriodicWorkRequest

/**
 * A periodic background job: hands out the WorkManager request (worker class, period and
 * constraints) under which the job runs. The class carries {@link PeriodicWorkerProvider}, which
 * names the work.
 */
interface IPeriodicWorkerProvider {
    fun getWorkRequest(): PeriodicWorkRequest
}
