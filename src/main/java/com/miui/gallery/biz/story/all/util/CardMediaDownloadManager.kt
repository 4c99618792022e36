/*
 * Decides whether a story card's media must be downloaded before use, and runs that download with
 * network checks and retries the user confirms. checkDownload builds tasks with buildTask and
 * returns the list at once when none are needed. Otherwise it checks connectivity and, on a
 * metered network, asks NetworkConsider before calling startDownload. startDownload hands the
 * tasks to a CardMediaDownloader and passes its result to checkRetry, which goes through
 * downloadConfirm until the outcome is completed or cancelled. The confirm dialog keeps the media
 * and the failed tasks in its SavedStateRegistry under one key, so restoreRetryState can wire up
 * the dialog again after the activity is recreated.
 */
package com.miui.gallery.biz.story.all.util

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.savedstate.SavedStateRegistry
import com.miui.gallery.R
import com.miui.gallery.biz.story.all.util.CardMediaDownloader.CardMediaDownloadResult
import com.miui.gallery.biz.story.all.util.CardMediaDownloader.CardMediaDownloadResult.Cancelled
import com.miui.gallery.biz.story.all.util.CardMediaDownloader.CardMediaDownloadResult.Completed
import com.miui.gallery.biz.story.all.util.CardMediaDownloader.CardMediaDownloadResult.Retry
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.picker.uri.DownloadConfirmDialog
import com.miui.gallery.picker.uri.Downloader
import com.miui.gallery.picker.uri.Downloader.DownloadTask
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.NetworkConsider
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.mediaeditor.api.MediaEditorNavigatorFroAlbums.OnLaunchRecreation
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object CardMediaDownloadManager {

    private const val TAG = "CardMediaDownloadManager"
    /**
     * Key of the saved-state provider that saveRetryState registers on the confirm dialog; the
     * next two keys name the entries inside that provider's bundle.
     */
    private const val KEY_DOWNLOAD_RETRY_STATE = "download_retry_info"
    private const val KEY_MEDIA_INFO_LIST = "check_download_medias"
    private const val KEY_DOWNLOAD_RETRY_TASKS = "download_retry_tasks"

    enum class DownloadCode {
        SUCCESS, CANCEL
    }

    /**
     * Final outcome of checkRetry; mediaInfo carries the list the downloader reported even on
     * cancel, though startDownload drops it in that case.
     */
    data class DownloadResult(val code: DownloadCode, val mediaInfo: List<MediaInfo>)

    /**
     * Returns the list unchanged when nothing needs downloading and the downloaded media on
     * success. Returns null when offline, when the user declines a metered download, or when the
     * download ends cancelled.
     */
    suspend fun checkDownload(
        activity: FragmentActivity,
        list: List<MediaInfo>,
        forceOrigin: Boolean,
        onDownloadNeeded: (() -> Unit)? = null
    ): List<MediaInfo>? {
        val tasks = buildTask(list, forceOrigin)
        if (tasks.isEmpty()) {
            return list
        }
        // Something must be downloaded: the caller's waiting ui goes before the tips, the dialogs
        // and the download's own progress show.
        onDownloadNeeded?.invoke()
        if (!BaseNetworkUtils.isNetworkConnected()) {
            networkConnectTips(activity)
            return null
        }
        /**
         * On an unmetered network the download starts with no prompt; only metered networks go
         * through networkConsider.
         */
        if (!BaseNetworkUtils.isActiveNetworkMetered()) {
            DefaultLogger.w(TAG, "download direct")
            return startDownload(activity, list, tasks)
        }
        val allowed = networkConsider(activity)
        DefaultLogger.w(TAG, "networkConsider allowed[$allowed]")
        if (allowed) {
            return startDownload(activity, list, tasks)
        }
        return null
    }

    suspend fun startDownload(
        activity: FragmentActivity,
        list: List<MediaInfo>,
        tasks: List<Downloader.DownloadTask>
    ): List<MediaInfo>? {
        // One downloader serves the first pass and every retry, so checkRetry can cancel it as a
        // whole.
        val downloader = CardMediaDownloader(list)

        val downloadResult = downloader.startDownload(activity, tasks)
        DefaultLogger.w(TAG, "download result: ${downloadResult::class.simpleName}")
        // tasks.size is the full task count and is kept through every retry, so the dialog can
        // show how many succeeded.
        val checkedResult = checkRetry(activity, downloader, downloadResult, tasks.size)
        DefaultLogger.w(TAG, "checkRetry result: ${checkedResult.code}")
        if (checkedResult.code == DownloadCode.SUCCESS) {
            return checkedResult.mediaInfo
        }
        return null
    }

    // Keeps asking the user to retry failed tasks until the download completes or is cancelled.
    suspend fun checkRetry(
        activity: FragmentActivity,
        downloader: CardMediaDownloader,
        downloadResult: CardMediaDownloadResult,
        total: Int
    ): DownloadResult {
        if (downloadResult is Cancelled) {
            return DownloadResult(DownloadCode.CANCEL, downloadResult.medias)
        } else if (downloadResult is Completed) {
            return DownloadResult(DownloadCode.SUCCESS, downloadResult.medias)
        } else if (downloadResult is Retry) {
            // A retry needs a connection; when offline, a toast shows and the result is CANCEL
            // without any prompt.
            if (BaseNetworkUtils.isNetworkConnected()) {
                val confirmed = downloadConfirm(
                    activity,
                    downloadResult.medias,
                    downloadResult.failTasks,
                    total
                )
                if (confirmed) {
                    // Only the failed tasks run again, and the recursion ends once a pass
                    // completes, the user declines, or the network is gone. Example: 5 tasks, 2
                    // fail, the user confirms, and the retry of those 2 completes, giving SUCCESS.
                    val retryResult = downloader.startDownload(activity, downloadResult.failTasks)
                    return checkRetry(activity, downloader, retryResult, total)
                }
                // Declining cancels the downloader before CANCEL is reported.
                downloader.cancelDownload()
                return DownloadResult(DownloadCode.CANCEL, downloadResult.medias)
            } else {
                networkConnectTips(activity)
                return DownloadResult(DownloadCode.CANCEL, downloadResult.medias)
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Runs under the activity's lifecycle scope context, so the toast is made on that scope's
     * dispatcher.
     */
    suspend fun networkConnectTips(activity: FragmentActivity): Unit = withContext(activity.lifecycleScope.coroutineContext) {
        ToastUtils.makeText(activity, R.string.story_download_failed_for_notwork)
    }

    suspend fun networkConsider(activity: FragmentActivity) = withContext(activity.lifecycleScope.coroutineContext) {
        suspendCancellableCoroutine<Boolean> {
            NetworkConsider.consider(activity) { allowed, _ ->
                if (!it.isCompleted) {
                    it.resumeWith(Result.success(allowed))
                }
            }
        }
    }

    suspend fun downloadConfirm(
        activity: FragmentActivity,
        medias: List<MediaInfo>,
        failTasks: List<DownloadTask>,
        total: Int
    ): Boolean = withContext(activity.lifecycleScope.coroutineContext) {
        val result1 = suspendCancellableCoroutine<Boolean> { consumer ->
            var failTotal = 0
            // Example: failed tasks with mSize 100 and 300 and a total of 5 give the dialog 2
            // failed, 3 done and 400.
            failTasks.forEach { failTotal += it.mSize }
            val dialog = DownloadConfirmDialog.newInstance(
                failTasks.size,
                total - failTasks.size,
                failTotal,
                true
            )
            // Registers OnLaunchRecreation to run if the activity is recreated while the dialog is
            // showing.
            activity.savedStateRegistry.runOnNextRecreation(OnLaunchRecreation::class.java)
            // Stores medias and failTasks on the dialog's own registry so restoreRetryState can
            // read them back after recreation.
            saveRetryState(dialog.savedStateRegistry, medias, failTasks)

            // Each listener resumes the suspended call; a cancel of the dialog counts as
            // declining.
            dialog.setPositiveListener { _, _ ->
                consumer.resume(true)
            }
            dialog.setNegativeListener { _, _ ->
                consumer.resume(false)
            }
            dialog.setOnCancelListener {
                consumer.resume(false)
            }
            // This tag must match the one restoreRetryState looks up.
            dialog.showAllowingStateLoss(activity.supportFragmentManager, "confirm_dialog")
        }
        result1
    }

    // Reattaches listeners to a confirm dialog that survived activity recreation.
    fun restoreRetryState(
        activity: FragmentActivity,
        retry: (medias: List<MediaInfo>, failTasks: List<DownloadTask>) -> Unit,
        retryRemoved: (() -> Unit)?,
        downloadShowing: (() -> Unit)?
    ) {
        val dialog = activity.supportFragmentManager.findFragmentByTag("confirm_dialog")
        if (dialog is DownloadConfirmDialog) {
            DefaultLogger.w(TAG, "restore download retry state")
            downloadShowing?.invoke()
            activity.savedStateRegistry.runOnNextRecreation(OnLaunchRecreation::class.java)
            dialog.setPositiveListener { _, _ ->
                if (dialog.savedStateRegistry.isRestored) {
                    val bundle =
                        dialog.savedStateRegistry.consumeRestoredStateForKey(KEY_DOWNLOAD_RETRY_STATE)
                    val medias =
                        bundle?.getSerializable(KEY_MEDIA_INFO_LIST, ArrayList::class.java) as? ArrayList<MediaInfo>
                    val failTasks =
                        bundle?.getSerializable(KEY_DOWNLOAD_RETRY_TASKS, ArrayList::class.java) as? ArrayList<DownloadTask>
                    // A missing or empty list of either kind is treated as nothing left to retry.
                    if (medias.isNullOrEmpty() || failTasks.isNullOrEmpty()) {
                        retryRemoved?.invoke()
                    } else {
                        retry.invoke(medias, failTasks)
                    }
                } else {
                    // Without restored state there is nothing to retry from, so the provider is
                    // dropped and the caller is told the retry is gone.
                    removeRetryState(dialog.savedStateRegistry)
                    retryRemoved?.invoke()
                }
            }
            dialog.setNegativeListener { _, _ ->
                removeRetryState(dialog.savedStateRegistry)
                retryRemoved?.invoke()
            }
            dialog.setOnCancelListener {
                removeRetryState(dialog.savedStateRegistry)
                retryRemoved?.invoke()
            }
        }
    }

    fun buildTask(
        list: List<MediaInfo>,
        forceOrigin: Boolean
    ): List<Downloader.DownloadTask> {
        // index numbers only the tasks that are created. Example: for a local photo followed by
        // two missing photos, the tasks get 0 and 1.
        var index = 0
        val tasks = mutableListOf<DownloadTask>()
        // With forceOrigin only videos get tasks, fetched as originals. Otherwise only photos get
        // tasks, fetched as thumbnails, and only when neither the file nor the thumbnail exists on
        // disk.
        if (forceOrigin) {
            list.forEach {
                val task = if (it.isVideo) {
                    // An empty path is treated like a missing one.
                    val path = it.filePath?.takeIf { it.isNotEmpty() }
                    if (path == null || !File(path).exists()) {
                        val uri = CloudUriAdapter.getDownloadUri(it.id)
                        DownloadTask(uri, DownloadType.ORIGIN_FORCE, 0, index++)
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (task != null) {
                    tasks.add(task)
                }
            }
        } else {
            list.forEach {
                val task = if (!it.isVideo) {
                    val filePath = it.filePath?.takeIf { it.isNotEmpty() }
                    if (filePath == null || !File(filePath).exists()) {
                        val thumbPath = it.thumbPath?.takeIf { it.isNotEmpty() }
                        if (thumbPath == null || !File(thumbPath).exists()) {
                            val uri = CloudUriAdapter.getDownloadUri(it.id)
                            DownloadTask(uri, DownloadType.THUMBNAIL, 0, index++)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (task != null) {
                    tasks.add(task)
                }
            }
        }
        return tasks
    }

    fun saveRetryState(
        registry: SavedStateRegistry,
        list: List<MediaInfo>,
        retryTasks: List<DownloadTask>
    ) {
        // registerSavedStateProvider throws if the key is already registered, so any earlier
        // provider is removed first and repeated prompts on the same registry do not fail.
        removeRetryState(registry)
        registry.registerSavedStateProvider(KEY_DOWNLOAD_RETRY_STATE) {
            // The provider runs at save time, so the lists are copied into ArrayLists then;
            // restoreRetryState reads them back with getSerializable.
            bundleOf(
                KEY_MEDIA_INFO_LIST to ArrayList(list),
                KEY_DOWNLOAD_RETRY_TASKS to ArrayList(retryTasks)
            )
        }
    }

    fun removeRetryState(registry: SavedStateRegistry) {
        // Unregistering a key that is not registered does nothing, so callers can call this
        // without checking first.
        registry.unregisterSavedStateProvider(KEY_DOWNLOAD_RETRY_STATE)
    }
}
