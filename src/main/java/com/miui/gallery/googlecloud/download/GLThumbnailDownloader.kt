/*
 * Checks whether a thumbnail request can be met by a file already on disk, and records a
 * downloaded file in the gallery database. checkValidFile looks for a thumbnail first and an
 * original second, and wraps the path in a FileItem of type 1 or 2. updateDatabase uses that type
 * to choose which path column is set and which sibling column is cleared. It then stamps the file
 * time, writes real size and date, and notifies the album URI.
 */
package com.miui.gallery.googlecloud.download

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.sdk.download.assist.RequestItem
import com.miui.gallery.sdk.download.downloader.FileItem
import com.miui.gallery.sdk.download.util.DownloadUtil
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.util.logger.DefaultLogger

class GLThumbnailDownloader : GLThumbnailBaseDownloader() {
    override fun getTag(): String {
        return "GlobalSync--GLThumbnailDownloader"
    }

    /**
     * Returns FileItem.NONE when neither lookup yields a path. The original file is looked up only
     * when no thumbnail path exists.
     */
    override fun checkValidFile(request: RequestItem): FileItem {
        var validFilePath =
            DownloadUtil.checkAndReturnValidFilePathForType(request.mDBItem, DownloadType.THUMBNAIL)
        var fileItem = FileItem.NONE
        if (!TextUtils.isEmpty(validFilePath)) {
            DefaultLogger.w(getTag(), "already exist thumbnail file")
            // file type 1: thumbnail
            fileItem = FileItem(1, validFilePath!!)
        } else {
            validFilePath = DownloadUtil.checkAndReturnValidOriginalFilePath(
                request.mDBItem,
                DownloadType.ORIGIN
            )
            if (!TextUtils.isEmpty(validFilePath)) {
                DefaultLogger.w(getTag(), "already exist original file")
                // file type 2: original
                fileItem = FileItem(2, validFilePath!!)
            }
        }

        // validFilePath holds whichever lookup succeeded, so this block runs for type 1 and type 2
        // alike.
        if (!TextUtils.isEmpty(validFilePath)) {
            // For a manual download under the front-for-manual strategy, the timestamp is left
            // alone and only logged. Otherwise the file's modified time is set to mixedDateTime.
            if (request.mDownloadItem.isManual && CloudControlStrategyHelper.getSyncStrategy()
                    .isFrontForManualDownload
            ) {
                DefaultLogger.d(
                    getTag(),
                    "front for manual downloading %s",
                    request.mDBItem.fileName
                )
            } else {
                val mixedDateTime = request.mDBItem.mixedDateTime
                // A zero or negative mixedDateTime leaves the file untouched. A failed set is only
                // logged, and the FileItem is still returned.
                if (mixedDateTime > 0) {
                    FileOperation.begin(getTag(), "checkValidFile").use { operation ->
                        val documentFile = operation.getDocumentFile(validFilePath, IStoragePermissionStrategy.Permission.UPDATE)
                        if (documentFile != null && documentFile.exists() && !operation.setLastModifiedAction(validFilePath, mixedDateTime).run()) {
                            DefaultLogger.w(getTag(), "failed to set last modified time for file [%s]", validFilePath)
                        }
                    }
                }
            }
        }
        return fileItem
    }

    override fun updateDatabase(request: RequestItem, fileItem: FileItem): Boolean {
        val dbItem = request!!.mDBItem
        return FileOperation.begin("updateDatabase").use { operation ->
            val docFile = operation.getDocumentFile(fileItem.path, IStoragePermissionStrategy.Permission.UPDATE)
            val lastModified = request.mDBItem.dateModified
            // The timestamp is set only for a positive dateModified and a resolved document file,
            // and the result of run is ignored.
            if (lastModified > 0 && docFile != null) {
                operation.setLastModifiedAction(fileItem.path, lastModified).run()
            } else {
                DefaultLogger.e("GlobalSync--GLThumbnailDownloader", "Negative modify time: " + "$lastModified, "+request.mDBItem.fileName)
            }

            val columns = ArrayList<String>()
            val values = ArrayList<String>()
            // Example: type 1 with an existing localFile yields thumbnailFile=path and
            // localFile="", so the row points at one file. Type 2 mirrors this and clears
            // thumbnailFile. Any other type adds no path columns.
            when (fileItem.fileType) {
                2 -> {
                    columns.add("localFile")
                    values.add(fileItem.path)

                    if (!TextUtils.isEmpty(dbItem.thumbnailFile)) {
                        columns.add("thumbnailFile")
                        values.add("")
                    }
                }
                1 -> {
                    columns.add("thumbnailFile")
                    values.add(fileItem.path)

                    if (!TextUtils.isEmpty(dbItem.localFile)) {
                        columns.add("localFile")
                        values.add("")
                    }
                }
            }

            // Size and modified time are read back after the timestamp step above, so
            // realDateModified matches dateModified when that step succeeded.
            if (!dbItem.isShareItem) {
                val fileAction = operation.checkAction(fileItem.path)
                columns.add("realSize")
                values.add(fileAction.documentFile.length().toString())

                columns.add("realDateModified")
                values.add(fileAction.documentFile.lastModified().toString())
            }
            var result = false
            if (columns.size > 0) {
                // Deleted items are written through updateCloudTrash, and the trash is notified
                // for this id. All other items go through CloudUtils.update.
                if (dbItem.isDeleteItem) {
                    result =
                        updateCloudTrash(request.mDBItem.baseUri, columns.toTypedArray(), values.toTypedArray(), request.mDBItem.id, true)
                    DataNotifyHelper.notifyTrashByCloudIds(arrayListOf(request.mDBItem.id), 1)
                } else {
                    result = CloudUtils.update(request.mDBItem.baseUri, columns.toTypedArray(), values.toTypedArray(), request.mDBItem.id, false)
                }
            }
            // The album URI is notified whether or not the update succeeded.
            GalleryApp.sGetAndroidContext().contentResolver.notifyChange(
                    GalleryContract.Album.URI, null, 32768
            );
            return result;
        }
    }

    override fun handleDownloadTempFile(request: RequestItem?, data: String?): Boolean {
        return super.handleDownloadTempFile(request, data)
    }

    /**
     * This is the same code that checkValidFile gives a thumbnail FileItem.
     */
    override fun getFileType(): Int {
        return 1
    }

    override fun cancel() {
    }

    companion object
}
