/*
 * Routes synced cloud items to download queues and performs preview and original downloads through
 * the Google Photos backup API. onNewImageSynced sends an item to the batch manager when
 * Preference.sIsFirstSynced() is true and auto download is on, and otherwise to the micro-batch
 * manager. Both managers receive a content URI built from the cloud id. downloadData copies a
 * preview stream into a temp file via FileOperation. downloadOriginFile hands the transfer to
 * GoogleSyncUtil with a DownloadListener that relays start, progress, completion and errors.
 */
package com.miui.gallery.googlecloud.download

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiClient
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosDownloadFullFileCallback
import com.miui.gallery.cloud.download.BatchDownloadManager
import com.miui.gallery.cloud.download.MicroBatchDownloadManager
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.assist.RequestItem
import com.miui.gallery.sdk.download.util.DownloadUtil
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.flow.UpdateAction
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.deprecated.Preference
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException

object GoogleDownloadManager {
    fun onNewImageSynced(values: ContentValues, cloudId: String) {
        // cloudId must parse as a Long, otherwise toLong throws NumberFormatException. When the
        // first branch is taken but auto download is off, nothing is queued.
        if (Preference.sIsFirstSynced()) {
            if (GalleryPreferences.Sync.isAutoDownload()) {
                val uri = ContentUris.withAppendedId(
                    GalleryContract.Cloud.CLOUD_URI,
                    cloudId.toLong()
                )
                val mimeType = values.getAsString("mimeType")
                batchDownload(uri, mimeType)
            }
        } else {
            microBatchDownloadByCloudId(cloudId.toLong())
        }
    }

    /**
     * @param uri a uri of cloud item to be downloaded
     * @param mimeType mimeType of the cloud item
     */
    fun batchDownload(uri: Uri, mimeType: String) {
        BatchDownloadManager.getInstance().download(uri, mimeType)
    }

    /**
     * @param cloudId id of the cloud item to be downloaded
     */
    fun microBatchDownloadByCloudId(cloudId: Long) {
        val uri = ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, cloudId)
        MicroBatchDownloadManager.getInstance().download(uri)
    }

    /**
     * @param mediaStoreIds mediaStoreIds of the cloud items to be downloaded
     */
    fun microBatchDownloadByMediaStoreIds(mediaStoreIds: List<Long>) {
        // A null result queues nothing. Each returned id becomes its own micro-batch request.
        val cloudIds: List<Long>? = CloudUtils.queryCloudIdsByMediaStoreIds(mediaStoreIds)
        if (cloudIds != null) {
            for (cloudId in cloudIds) {
                microBatchDownloadByCloudId(cloudId)
            }
        }
    }

    /**
     * Writes the media preview into the temp path for the item's download type. Returns that path,
     * or null if the preview or its stream is unavailable, the output action fails or an
     * IOException (including its subclasses caught here) is thrown.
     */
    fun downloadData(item: RequestItem, mediaId: String): String? {
        val filePath = DownloadUtil.getDownloadTempFilePath(item.mDBItem, item.mDownloadItem.type)
        val file = File(filePath)
        var inputStream: FileInputStream? = null
        var out: OutputStream? = null
        try {
            return FileOperation.begin("GlobalSync--GoogleDownloadManager", "downloadData").use { operation ->
                var fileAction = operation.checkAction(file.absolutePath)
                var output: UpdateAction = if(fileAction.run()) {
                    operation.updateAction(file.absolutePath)
                } else {
                    operation.createAction(file.absolutePath)
                }
                // The output is prepared before the preview is requested, so a failed prepare
                // returns null without fetching anything.
                if (!output.run()) {
                    return null
                }

                // use is an inline function, so these returns exit downloadData directly while use
                // still closes the operation.
                val mediaPreview =
                    GoogleSyncUtil.getMediaPreview(mediaId, item.mDownloadItem.type) ?: return null
                if (mediaPreview != null) {
                    inputStream = mediaPreview.createInputStream() ?: return null
                    if (inputStream != null) {
                        // Copies in 1024-byte chunks until read returns -1. For example, a
                        // 2500-byte preview takes reads of 1024, 1024 and 452 bytes.
                        val buffer = ByteArray(1024)
                        var count: Int
                        out = output.outputStream
                        while (inputStream!!.read(buffer).also { count = it } != -1) {
                            out?.write(buffer, 0, count)
                        }
                        out?.flush()
                    }
                }
                // The lambda's last expression, the temp path, becomes the return value once the
                // output is flushed.
                file.absolutePath
            }
        } catch (e: UnsupportedEncodingException) {
            DefaultLogger.e("GlobalSync--GoogleDownloadManager", "download data error.", e)
            return null
        } catch (e: FileNotFoundException) {
            DefaultLogger.e("GlobalSync--GoogleDownloadManager", "download data error.", e)
            return null
        } catch (e: IOException) {
            DefaultLogger.e("GlobalSync--GoogleDownloadManager", "download data error.", e)
            return null
        } finally {
            // finally also runs after the early returns inside use, so both streams are closed on
            // every exit path.
            BaseMiscUtil.closeSilently(inputStream)
            BaseMiscUtil.closeSilently(out)
        }
    }

    fun downloadOriginFile(mediaId: String, fileDir: String, fileName: String, callback: GLOriginDownloader.DownloadCallback?, listener: GLOriginDownloader.DownloadResultListener?) {
        // A new listener is built for each call, so its byte count and download id belong to this
        // one transfer.
        val downloadListener = DownloadListener(callback, listener)
        GoogleSyncUtil.downloadOriginFile(mediaId, fileDir, fileName, downloadListener)
    }

    fun cancelDownloadOriginFile(downloadId: Int) {
        GoogleSyncUtil.cancelDownloadOriginFile(downloadId);
    }

    /**
     * Bridges GooglePhotosDownloadFullFileCallback events to an optional DownloadCallback and
     * DownloadResultListener. A null receiver is simply skipped.
     */
    class DownloadListener(callback: GLOriginDownloader.DownloadCallback?, listener: GLOriginDownloader.DownloadResultListener?) : GooglePhotosDownloadFullFileCallback {
        var callback: GLOriginDownloader.DownloadCallback? = null
        var listener: GLOriginDownloader.DownloadResultListener? = null
        /**
         * This is the total size from onDownloadStart. It is reported as both received and total
         * on completion, then reset to 0.
         */
        var mCurTotalByte: Long = 0
        /**
         * Stays -1 until onDownloadStart supplies the id, and is used only in the cancellation
         * log.
         */
        var mDownloadId = -1

        init {
            this.callback = callback
            this.listener = listener
        }

        /**
         * Cancellation is only logged; neither the callback nor the listener is told.
         */
        override fun cancelled() {
            DefaultLogger.fd("GlobalSync--GoogleDownloadManager", "$mDownloadId cancelled")
        }

        override fun onComplete(result: GooglePhotosBackupApiClient.DownloadFullFileResult) {
            DefaultLogger.fd(
                "GlobalSync--GoogleDownloadManager",
                "onComplete result = $result"
            )
            // Sends a final full progress before completion, so a 5000-byte download reports
            // onDataReceived(5000, 5000). If onDownloadStart never ran, this reports (0, 0).
            if (callback != null) {
                callback!!.onDataReceived(mCurTotalByte, mCurTotalByte)
            }
            mCurTotalByte = 0
            if (listener != null) {
                listener!!.onComplete(result.mediaId(), result.filePath(), result.fileName())
            }
        }

        /**
         * Records the id and size that later events rely on before the listener hears of the
         * start.
         */
        override fun onDownloadStart(downloadId: Int, totalByte: Long) {
            DefaultLogger.fd(
                "GlobalSync--GoogleDownloadManager",
                "onDownloadStart downloadId = " + downloadId + " totalByte = " + totalByte
            )
            mDownloadId = downloadId
            mCurTotalByte = totalByte
            if (listener != null) {
                listener!!.onStart(downloadId, totalByte)
            }
        }

        /**
         * Only the listener learns of an error; the callback gets no final progress call.
         */
        override fun onError(e: GooglePhotosBackupApiException) {
            DefaultLogger.fd(
                "GlobalSync--GoogleDownloadManager",
                "onError error = " + e.message
            )
            if (listener != null) {
                listener!!.onError(e.message)
            }
        }

        /**
         * A connectivity pause is only logged, and no progress or state is changed.
         */
        override fun onPausedForConnectivity() {
            DefaultLogger.fd(
                "GlobalSync--GoogleDownloadManager",
                "onPausedForConnectivity"
            )
        }

        /**
         * Progress is forwarded unchanged, and mCurTotalByte is not updated here.
         */
        override fun onProgress(downloadedBytes: Long, totalByte: Long) {
            DefaultLogger.fd(
                "GlobalSync--GoogleDownloadManager",
                "onProgress downloadedBytes = " + downloadedBytes + " + totalByte = " + totalByte
            )
            if (callback != null) {
                callback!!.onDataReceived(downloadedBytes, totalByte)
            }
        }
    }

}
