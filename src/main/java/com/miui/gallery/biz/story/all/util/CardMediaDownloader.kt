/*
 * Runs a batch of download tasks behind a progress dialog and suspends until they end, are
 * cancelled from the dialog, or the coroutine is cancelled. Downloaded file paths are copied back
 * onto the matching MediaInfo entries, and failed tasks are returned so they can be retried. One
 * Downloader is held in a field, and every exit path goes through cancelDownload, which cancels
 * it, destroys it and clears the field.
 */
package com.miui.gallery.biz.story.all.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.biz.story.StoryAlbumDownloadDialog
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.card.ui.detail.DownloadDialog
import com.miui.gallery.picker.uri.Downloader
import com.miui.gallery.picker.uri.Downloader.DownloadListener
import com.miui.gallery.picker.uri.Downloader.DownloadResult
import com.miui.gallery.picker.uri.Downloader.DownloadTask
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class CardMediaDownloader(@JvmField val medias: List<MediaInfo>) {
    @JvmField
    var downloader: Downloader? = null

    suspend fun startDownload(activity: FragmentActivity, tasks: List<DownloadTask>): CardMediaDownloadResult {
        // Runs in the activity's lifecycle scope context. Any downloader left from an earlier call
        // is torn down before a new one is built.
        return withContext(activity.lifecycleScope.coroutineContext) {
            cancelDownload()

            return@withContext suspendCancellableCoroutine { coroutine ->
                val dialog = StoryAlbumDownloadDialog(activity)
                dialog.setCallBack(object : DownloadDialog.CallBack {
                    override fun cancel() {
                        DefaultLogger.w(TAG, "Tap twice to stop downloading")
                        cancelDownload()
                        // Dialog cancellation stops the downloader and resumes with Cancelled
                        // straight away, without waiting for onCancelled.
                        coroutine.resume(CardMediaDownloadResult.Cancelled(medias))
                    }
                })

                downloader = Downloader(ArrayList(tasks), object: DownloadListener {
                    // Holds the task count reported at start. Progress is the success count over
                    // this total, so 3 of 8 gives 0.375. A total of zero keeps progress at 0
                    // instead of dividing by zero.
                    var total = 0

                    override fun onStart(list: List<DownloadTask>?) {
                        total = list?.size ?: 0
                        dialog.show()
                    }

                    override fun onUpdate(success: List<DownloadResult>, fails: List<DownloadResult>) {
                        val progress = if (total <= 0) 0F else (success.size.toFloat() / total.toFloat())
                        dialog.updateProgress(progress)

                    }

                    override fun onCancelled(
                        success: List<DownloadResult>,
                        fails: List<DownloadResult>
                    ) {
                        // Paths of tasks that did finish are still written onto the media before
                        // Cancelled is reported.
                        parseSuccessResult(success)
                        cancelDownload()
                        dialog.dismissSafely()
                        coroutine.resume(CardMediaDownloadResult.Cancelled(medias))

                    }

                    override fun onEnd(success: List<DownloadResult>, fails: List<DownloadResult>) {
                        parseSuccessResult(success)
                        val failList = parseFailResult(fails)
                        cancelDownload()
                        dialog.dismissSafely()
                        // Completed only when nothing failed. Otherwise Retry carries the failed
                        // tasks.
                        if (failList.isNullOrEmpty()) {
                            coroutine.resume(CardMediaDownloadResult.Completed(medias))
                        } else {
                            coroutine.resume(CardMediaDownloadResult.Retry(medias, failList))
                        }
                    }
                })

                // Cancelling the calling coroutine also stops and releases the downloader.
                coroutine.invokeOnCancellation {
                    cancelDownload()
                }

                // Started only after the callbacks and the cancellation handler are in place.
                downloader?.start()
            }
        }
    }

    /**
     * Returns null for an empty list. Each failed task object is switched to ORIGIN in place
     * before it is collected, so a retry asks for the original file.
     */
    fun parseFailResult(list: List<DownloadResult>): List<DownloadTask>? {
        if (list.isEmpty()) return null
        val failList = ArrayList<DownloadTask>(list.size)
        list.forEach { result ->
            val task = result.mTask
            task.mType = DownloadType.ORIGIN
            failList.add(task)
        }

        return failList
    }

    fun parseSuccessResult(list: List<DownloadResult>) {
        if (list.isEmpty()) return
        // Keyed by task URI, so with duplicates the last result wins. Each media item is looked up
        // by the download URI built from its id. ORIGIN and ORIGIN_FORCE set filePath, THUMBNAIL
        // sets thumbPath, and other types or unmatched media are left unchanged.
        val successMap = list.associateBy { it.mTask.mUri }
        medias.forEach { media ->
            successMap[CloudUriAdapter.getDownloadUri(media.id)]?.let {
                when (it.mTask.mType) {
                    DownloadType.ORIGIN, DownloadType.ORIGIN_FORCE -> media.filePath = it.mPath
                    DownloadType.THUMBNAIL -> media.thumbPath = it.mPath
                    else -> { }
                }
            }
        }
    }

    /**
     * Does nothing when no downloader is held, so repeated calls from several exit paths have no
     * further effect.
     */
    fun cancelDownload() {
        downloader?.apply {
            cancel()
            destroy()
        }
        downloader = null
    }

    /**
     * Each variant carries the constructor's medias list with whatever paths were filled in. Retry
     * also carries the tasks to download again.
     */
    sealed class CardMediaDownloadResult {
        data class Completed(val medias: List<MediaInfo>) : CardMediaDownloadResult()
        data class Cancelled(val medias: List<MediaInfo>) : CardMediaDownloadResult()
        data class Retry(val medias: List<MediaInfo>, val failTasks: List<DownloadTask>) : CardMediaDownloadResult()
    }

    companion object {
        const val TAG = "CardMediaDownloader"
    }
}
