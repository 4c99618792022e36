package com.miui.gallery.job

import androidx.work.OneTimeWorkRequest

/**
 * A job that can also be run once at once, for a test run of its worker.
 */
interface ITestableWorkerProvider {
    fun getTestRequest(): OneTimeWorkRequest
}
