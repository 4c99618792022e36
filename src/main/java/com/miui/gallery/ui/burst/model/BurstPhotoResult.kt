/*
 * Wraps an operation outcome as a numeric code plus an optional path, with extra fields filled
 * only by the matching factory. Codes used here are 0 for success, negatives for errors (-1
 * default, -2 download, -4 permission), 1 for integer progress and 2 for float progress.
 */
package com.miui.gallery.ui.burst.model

import com.miui.gallery.picker.uri.Downloader
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy

class BurstPhotoResult(val code: Int, val path: String = "") {

    /**
     * These fields keep their defaults unless a factory sets one, so only the field matching the
     * code is meaningful.
     */
    var progressFloat = 0.0f
    var progressInt = 0
    var noPermissionResults: List<IStoragePermissionStrategy.PermissionResult> = emptyList()
    var retryDownloads: ArrayList<Downloader.DownloadTask> = arrayListOf()

    companion object {

        fun success(path: String) = BurstPhotoResult(0, path)

        fun successAndDelete(coverPath: String) = BurstPhotoResult(0, coverPath)

        fun error(code: Int = -1) = BurstPhotoResult(code)

        fun errorNoPermission(noPermissionResults: List<IStoragePermissionStrategy.PermissionResult>) =
                BurstPhotoResult(-4).apply {
                    this.noPermissionResults = noPermissionResults
                }

        fun errorDownload(downloads: ArrayList<Downloader.DownloadTask>) = BurstPhotoResult(-2).apply {
            this.retryDownloads = downloads
        }

        fun progress(progress: Int) = BurstPhotoResult(1).apply {
            this.progressInt = progress
        }

        fun progressF(progress: Float) = BurstPhotoResult(2).apply {
            this.progressFloat = progress
        }
    }
}
