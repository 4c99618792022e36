/*
 * Wraps WorkManager for the cloud sync code. Three helpers enqueue a single one-time worker with
 * input data, and executePushWork enqueues a fixed chain of four push workers. The unique variants
 * use the tag as the unique work name with REPLACE, so a new request cancels any unfinished one
 * with the same tag. Every call uses the WorkManager instance for the application context, and
 * releaseAll cancels all unfinished work for the app, not just work enqueued here.
 */
package com.miui.gallery.googlecloud.works

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.miui.gallery.GalleryApp
import com.miui.gallery.googlecloud.works.push.PushFavoriteWork
import com.miui.gallery.googlecloud.works.push.PushPurgedWork
import com.miui.gallery.googlecloud.works.push.PushTrashedWork
import com.miui.gallery.googlecloud.works.push.PushUnFavoriteWork
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.TimeUnit

object GalleryWorkManager {

    fun executeUniqueOneTimeWork(
        workerClass: Class<out ListenableWorker>,
        sendData: Data,
        tag: String
    ) {
        // The tag doubles as the unique name, so two different worker classes that share a tag
        // replace each other.
        val oneTimeWorkRequest =
            OneTimeWorkRequest.Builder(workerClass).setInputData(sendData)
                .addTag(tag).build()
        WorkManager.getInstance(GalleryApp.sGetAndroidContext())
            .enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
    }

    fun executeUniqueOneTimeWorkWithDelay(
        workerClass: Class<out ListenableWorker>,
        sendData: Data,
        tag: String,
        delay: Long
    ) {
        // The delay is in milliseconds: 5000 starts the work no earlier than five seconds after
        // enqueue, and a replacing request counts from its own enqueue.
        val oneTimeWorkRequest =
            OneTimeWorkRequest.Builder(workerClass).setInputData(sendData)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .build()
        WorkManager.getInstance(GalleryApp.sGetAndroidContext())
            .enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
    }

    fun executeOneTimeWork(
        workerClass: Class<out ListenableWorker>,
        sendData: Data,
        tag: String
    ) {
        // This is not unique work: each call adds another instance, even when the tag is the same.
        val oneTimeWorkRequest =
            OneTimeWorkRequest.Builder(workerClass).setInputData(sendData)
                .addTag(tag).build()
        WorkManager.getInstance(GalleryApp.sGetAndroidContext()).enqueue(oneTimeWorkRequest)
    }


    // push trashed、push favorite、push unfavorite、push purged
    fun executePushWork() {
        val workTrashed = OneTimeWorkRequestBuilder<PushTrashedWork>()
            .setConstraints(commonConstraints())
            .addTag(PushTrashedWork::class.java.simpleName)
            .build()
        val workFavorite = OneTimeWorkRequestBuilder<PushFavoriteWork>()
            .setConstraints(commonConstraints())
            .addTag(PushFavoriteWork::class.java.simpleName)
            .build()
        val workUnFavorite = OneTimeWorkRequestBuilder<PushUnFavoriteWork>()
            .setConstraints(commonConstraints())
            .addTag(PushUnFavoriteWork::class.java.simpleName)
            .build()

        val workPurged = OneTimeWorkRequestBuilder<PushPurgedWork>()
            .setConstraints(commonConstraints())
            .addTag(PushPurgedWork::class.java.simpleName)
            .build()
        val workManager = WorkManager.getInstance(GalleryApp.sGetAndroidContext())
        // The steps run in this order, each only after the previous one succeeds; if one fails,
        // the later steps do not run. The chain is not unique, so calling this twice enqueues two
        // chains.
        workManager.beginWith(workTrashed)
            .then(workFavorite)
            .then(workUnFavorite)
            .then(workPurged)
            .enqueue()
    }

    private fun commonConstraints(): Constraints {
        // Each push step waits for an unmetered network such as Wi-Fi.
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .build()
    }

    //clean all works
    fun releaseAll() {
        DefaultLogger.fd("GlobalSync--GalleryWorkManager","release all work")
        WorkManager.getInstance(GalleryApp.sGetAndroidContext()).cancelAllWork()
    }
}
