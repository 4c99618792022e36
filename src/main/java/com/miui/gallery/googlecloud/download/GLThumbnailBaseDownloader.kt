/*
 * Turns a batch of download requests into thumbnail files on disk for cloud media items that are
 * fetched by their Google media id. download drops items that fail the condition or row checks and
 * answers items whose file is already valid at once. It groups the rest by share group or owner
 * and passes each group down to downloadFileItem. That method holds the item's URI lock, downloads
 * to a temp path and hands the result to onPostDownload, which checks the temp file, moves or
 * encrypts it into place, re-reads the row and calls the subclass's updateDatabase. Every failure
 * goes through fireFailEvent, which deletes the temp file and reports an error only while the
 * item's status is still OK.
 */
package com.miui.gallery.googlecloud.download

import android.accounts.Account
import android.database.DatabaseUtils
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.text.TextUtils

import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.data.DBImage
import com.miui.gallery.error.core.ErrorCode
import com.miui.gallery.preference.ThumbnailPreference
import com.miui.gallery.provider.GalleryProvider
import com.miui.gallery.sdk.download.assist.DownloadFailReason
import com.miui.gallery.sdk.download.assist.DownloadItem
import com.miui.gallery.sdk.download.assist.DownloadedItem
import com.miui.gallery.sdk.download.assist.RequestItem
import com.miui.gallery.sdk.download.downloader.FileItem
import com.miui.gallery.sdk.download.downloader.IDownloader
import com.miui.gallery.sdk.download.util.DownloadUtil
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.util.CryptoUtil
import com.miui.gallery.util.ProcessUtils
import com.miui.gallery.util.logger.DefaultLogger

import java.io.File
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

import miuix.core.util.FileUtils

/**
 * Subclasses supply the file type, log tag, validity check and database update. They can override
 * the temp-file hook, the lock policy and doFileDownload.
 */
abstract class GLThumbnailBaseDownloader : IDownloader {

    /**
     * Stamped on the FileItem that onPostDownload passes to updateDatabase after the file reaches
     * its final path.
     */
    abstract fun getFileType(): Int

    /**
     * Used as the logger tag and as the FileOperation tag in every method here.
     */
    abstract fun getTag(): String

    /**
     * Called with an already-valid file in download (result ignored) and after a fresh download in
     * onPostDownload. There, false deletes the final file and fires a NOT_SYNCED failure.
     */
    abstract fun updateDatabase(item: RequestItem, thumbInfo: FileItem): Boolean

    /**
     * A null list returns at once with no callbacks. Null entries are not filtered here before
     * checkConditionPermitted sees them.
     */
    override fun download(account: Account?, tokenInfo: GalleryExtendedAuthToken?, list: List<DownloadItem?>?) {
        if (list == null) {
            return
        } else {
            val requestItems: ArrayList<RequestItem> = ArrayList<RequestItem>()
            for (downloadItem in list) {
                if (this.checkConditionPermitted(downloadItem)) {
                    // The row is read fresh from the item's URI adapter; checkItemValid rejects a
                    // null or non-downloadable row and fires its own fail event.
                    val uri = downloadItem!!.getUriAdapter().getDBItemForUri(downloadItem!!.getUri())
                    val requestItem = RequestItem(downloadItem, uri)
                    if (this.checkItemValid(requestItem)) {
                        val checkValidFile = this.checkValidFile(requestItem)
                        if (!checkValidFile.isFileValid()) {
                            // A file that is not valid but whose sha1 is recorded in
                            // ThumbnailPreference is failed with THUMBNAIL_BUILD_ERROR instead of
                            // being queued for download.
                            if (ThumbnailPreference.containsThumbnailKey(requestItem.mDBItem.getSha1())) {
                                DefaultLogger.e(
                                    this.getTag(),
                                    "build error sha1 %s",
                                    requestItem.mDBItem.getSha1()
                                )
                                val errorcode_thumbnail_build_error: ErrorCode = ErrorCode.THUMBNAIL_BUILD_ERROR
                                val string: String = String.format(
                                    "thumbnail can't build: %s",
                                    requestItem.mDBItem.getFileName()
                                )
                                this.fireFailEvent(
                                    requestItem,
                                    DownloadFailReason(errorcode_thumbnail_build_error, string, null)
                                )
                            } else {
                                requestItems.add(requestItem)
                            }
                        } else if (downloadItem.compareAnsSetStatus(0, 3)) {
                            this.updateDatabase(requestItem, checkValidFile)
                            // The secret key rides along with the path only for secret items; for
                            // others the key stays null.
                            var key: ByteArray? = null
                            if (requestItem.mDBItem.isSecretItem()) {
                                key = requestItem.mDBItem.getSecretKey()
                            }
                            DownloadItem.callbackSuccess(
                                requestItem.mDownloadItem,
                                DownloadedItem(checkValidFile.getPath(), key)
                            )
                        }
                    } else {
                        DefaultLogger.e(
                            this.getTag(),
                            "Invalid dbImage [%s] for download uri [%s]!",
                            uri,
                            downloadItem!!.getUri()
                        )
                    }
                }
            }
            // Groups come out of a HashMap, so the order in which groups are downloaded is not
            // fixed.
            if (requestItems.size > 0) {
                val requestGroups: HashMap<String, MutableList<RequestItem>> = this.classifyRequest(requestItems)
                val iterator: MutableIterator<MutableMap.MutableEntry<String, MutableList<RequestItem>>> =
                    requestGroups.entries.iterator()
                while (iterator.hasNext()) {
                    downloadInternal(iterator.next().value)
                }
            }
        }
    }

    fun downloadInternal(list: List<RequestItem>) {
        this.doFileDownload(list)
    }

    /**
     * The default runs the items one by one on the calling thread and discards each boolean
     * result; failures reach callers only through callbacks.
     */
    open fun doFileDownload(list: List<RequestItem>) {
        val iterator: Iterator<RequestItem> = list.iterator()
        while (iterator.hasNext()) {
            downloadFileItem(iterator.next())
        }
    }

    /**
     * Check whether the file is valid or not which represented by {@code item}
     *
     * @param item the request info
     * @return the file info, telling whether the file is valid
     */
    abstract fun checkValidFile(item: RequestItem): FileItem

    /**
     * Write exif and other optional operation for temp thumbnail file, and defaut behavior is nothing to do
     *
     * @param item the request info
     * @param downloadTempPath the thumbnail temp file path which to write
     * @return write exif or do other stuff successfully
     */
    open fun handleDownloadTempFile(item: RequestItem?, downloadTempPath: String?): Boolean {
        return true
    }

    /**
     * Check whether to wait for the uri lock when it is already held
     *
     * @return true means wait for the lock, false means skip the download while it is locked
     */
    open fun shouldWaitUriLock(): Boolean {
        return true
    }

    /**
     * Download the remote thumbnail file and update the data dir information, this function will
     * check whether the file is valid before download and update data while download completed successfully
     *
     * @param item the request info
     * @return download successfully or not, if the file is valid at first, the function will return true
     */
    fun downloadFileItem(item: RequestItem): Boolean {
        // An interrupted thread returns false without any callback, so the item's status is left
        // as it was.
        val isInterrupted = Thread.currentThread().isInterrupted
        if (isInterrupted) {
            DefaultLogger.w(this.getTag(), "for download interrupt %s", isInterrupted)
            return false
        }

        // Items that are no longer OK, for example already failed or cancelled, are skipped
        // without a callback.
        if(!item.mDownloadItem.isStatusOk()){
            return false
        }

        val mediaId = item.mDBItem.getGoogleMediaId()

        // An empty media id is only logged; no fail event is fired for it.
        if(TextUtils.isEmpty(mediaId)){
            DefaultLogger.e("GlobalSync--GLThumbnailBaseDownloader", "mediaId is null")
            return false
        }

        val lock: ReentrantLock = item.mDownloadItem.getUriLock()
        // isLocked is a snapshot used to choose between waiting and skipping; lock() below still
        // blocks if another thread holds the lock by then.
        if (lock.isLocked()) {
            if (this.shouldWaitUriLock()) {
                DefaultLogger.w(this.getTag(), "%s wait lock", item.mDownloadItem)
            } else {
                DefaultLogger.w(this.getTag(), "%s is locked, skip download", item.mDownloadItem)
                return false
            }
        }
        lock.lock()
        try {
            // Validity is checked again under the lock because a thread that held it earlier may
            // already have written the file.
            val checkValidFile = this.checkValidFile(item)
            if (checkValidFile.isFileValid()) {
                DefaultLogger.d(
                    this.getTag(),
                    "no need download file: %s, thumb: %s",
                    item.mDBItem.getLocalFile(),
                    item.mDBItem.getThumbnailFile()
                )
                if (item.mDownloadItem.compareAnsSetStatus(0, 3)) {
                    var key: ByteArray? = null
                    if (item.mDBItem.isSecretItem()) {
                        key = item.mDBItem.getSecretKey()
                    }
                    DownloadItem.callbackSuccess(
                        item.mDownloadItem,
                        DownloadedItem(checkValidFile.getPath(), key)
                    )
                }
                return true
            } else {
                // The temp folder must exist before the download writes into it; failing to create
                // it reports the folder path.
                val ensureDownloadTempFolder = DownloadUtil.ensureDownloadTempFolder(
                    item.mDBItem,
                    item.mDownloadItem.getType()
                )
                if (ensureDownloadTempFolder != ErrorCode.NO_ERROR) {
                    val string: String = java.lang.String.format(
                        Locale.US,
                        "error create folder: %s",
                        DownloadUtil.getDownloadTempFolderPath(
                            item.mDBItem,
                            item.mDownloadItem.getType()
                        )
                    )
                    this.fireFailEvent(
                        item,
                        DownloadFailReason(ensureDownloadTempFolder,string,null)
                    )
                    return false
                }else{
                    // mediaId was checked as non-empty above. A null result goes to
                    // onPostDownload, which reports it as a failure.
                    val downloadData = GoogleDownloadManager.downloadData(item,mediaId!!)
                    onPostDownload(item, downloadData)
                    if (downloadData == null) {
                        return false
                    }
                }
            }
        } finally {
            lock.unlock()
        }
        // True means a temp path was obtained. Failures in onPostDownload are reported only
        // through callbacks, not through this return value.
        return true
    }

    /**
     * Handle the thumbnail temp file which has been downloaded from remote server (write exif etc.), if an
     * error happens, notify the relevant listeners.
     * Then move (or encrypt) the thumbnail file from temp to the download dir, if something error happens,
     * notify the relevant listeners. Then update data if everything goes successfully.
     *
     * @param item             the request info
     * @param downloadTempPath the remote thumbnail temp file path
     */
    fun onPostDownload(
        item: RequestItem,
        downloadTempPath: String?
    ) {
        // A null path fires a fail event so the listener is told about this item.
        if (downloadTempPath == null) {
            DefaultLogger.w(this.getTag(), "downloadTempPath is null")
            this.fireFailEvent(
                item,
                DownloadFailReason(ErrorCode.FILE_OPERATE_ERROR, "download temp path null", null)
            )
            return
        }
        // The FileOperation is closed by use on every return path inside this block.
        FileOperation.begin(this.getTag(), "onPostDownload").use { fo ->
            if (!fo.checkAction(downloadTempPath!!).run()) {
                DefaultLogger.w(this.getTag(), "temp download path not exist")
                return
            }
            // A zero-length temp file is deleted and dropped without a fail event.
            if (File(downloadTempPath!!).length() <= 0) {
                DefaultLogger.w(this.getTag(), "temp download file is error downloadTempPath：" + downloadTempPath)
                fo.deleteAction(downloadTempPath!!).run()
                return
            }
            // The subclass hook runs on the temp file before it is moved, so any changes it writes
            // end up in the final file.
            if (!this.handleDownloadTempFile(item, downloadTempPath)) {
                val errorcode_writeexiferror: ErrorCode = ErrorCode.WRITE_EXIF_ERROR
                this.fireFailEvent(
                    item,
                    DownloadFailReason(errorcode_writeexiferror, "write exif error", null)
                )
                return
            }
            val ensureDownloadFolder = DownloadUtil.ensureDownloadFolder(
                item.mDBItem,
                item.mDownloadItem.getType()
            )
            if (ensureDownloadFolder != ErrorCode.NO_ERROR) {
                // A missing write permission reports only the normalized folder path as the
                // description; any other folder error reports an "error create folder" message.
                if (ensureDownloadFolder == ErrorCode.STORAGE_NO_WRITE_PERMISSION) {
                    val string: String = FileUtils.normalizeDirectoryName(
                        DownloadUtil.getDownloadFolderPath(item.mDBItem, item.mDownloadItem.getType())
                    )
                    this.fireFailEvent(
                        item,
                        DownloadFailReason(
                            ensureDownloadFolder,
                            string,
                            null
                        )
                    )
                    return
                }
                val string: String = String.format(
                    Locale.US,
                    "error create folder: %s",
                    DownloadUtil.getDownloadFolderPath(
                        item.mDBItem,
                        item.mDownloadItem.getType()
                    )
                )
                this.fireFailEvent(
                    item,
                    DownloadFailReason(
                        ensureDownloadFolder,
                        string,
                        null
                    )
                )
                return
            }
            // Cancellation is checked after the folders are ready but before the file is moved, so
            // a cancelled item leaves no final file behind.
            if (item.mDownloadItem.isCancelled()) {
                DefaultLogger.w(
                    this.getTag(),
                    "downloading for image[%s] is cancelled",
                    item.mDBItem
                )
                this.deleteTempFile(item)
                return
            }
            val downloadFilePath: String = DownloadUtil.getDownloadFilePath(
                item.mDBItem,
                item.mDownloadItem.getType()
            )
            val file = File(downloadFilePath)
            // Secret items are encrypted with the row's secret key straight into the final path.
            // The temp file is deleted whether or not encryption succeeded.
            if (item.mDBItem.isSecretItem()) {
                val encrypted: Boolean = CryptoUtil.encryptFile(
                    downloadTempPath,
                    file.getAbsolutePath(),
                    item.mDBItem.getSecretKey()
                )
                fo.deleteAction(downloadTempPath!!).run()
                if (!encrypted) {
                    val errorcode_fileoperateerror: ErrorCode = ErrorCode.FILE_OPERATE_ERROR
                    this.fireFailEvent(
                        item,
                        DownloadFailReason(errorcode_fileoperateerror, "encrypt error", null)
                    )
                    return
                }
            }else{
                // Plain items are moved from temp to final; a failed move fires
                // FILE_OPERATE_ERROR.
                if (!fo.moveAction(downloadTempPath, file.absolutePath).run()) {
                        this.fireFailEvent(
                            item,
                            DownloadFailReason(ErrorCode.FILE_OPERATE_ERROR, "rename error", null)
                        )
                        return
                }
            }
            // The row is re-read because it may have changed while the download ran. If it is no
            // longer downloadable, the new file is deleted and checkItemValid has already fired
            // the failure.
            val dbImage =
                item.mDownloadItem.getUriAdapter().getDBItemForUri(item.mDownloadItem.getUri())
            val newRequestItem = RequestItem(item.mDownloadItem, dbImage)
            if (!this.checkItemValid(newRequestItem)) {
                DefaultLogger.w(
                    this.getTag(),
                    "DBImage [%s] is invalid after download file for uri [%s] finished",
                    dbImage,
                    newRequestItem.mDownloadItem.getUri()
                )
                fo.deleteAction(file.absolutePath).run()
                return
            }
            // updateDatabase receives the original request item together with a FileItem for the
            // new final path.
            if (!this.updateDatabase(item, FileItem(this.getFileType(), file.absolutePath))) {
                DefaultLogger.w(
                    this.getTag(),
                    "DB [%s] is invalid when post download file for uri [%s]",
                    dbImage,
                    newRequestItem.mDownloadItem.getUri()
                )
                fo.deleteAction(file.absolutePath).run()
                this.fireFailEvent(
                    item,
                    DownloadFailReason(ErrorCode.NOT_SYNCED, "DB error", null)
                )
                return
            }
            // Success is reported once, guarded by the same compareAnsSetStatus(0, 3) check as the
            // other success paths.
            if (item.mDownloadItem.compareAnsSetStatus(0, 3)) {
                var key: ByteArray? = null
                if (item.mDBItem.isSecretItem()) {
                    key = item.mDBItem.getSecretKey()
                }
                DownloadItem.callbackSuccess(
                    item.mDownloadItem,
                    DownloadedItem(file.absolutePath, key)
                )
            }
        }
    }

    /**
     * Share items are keyed by their group id and all others by "owner". Example: items with group
     * 5, group 5 and one owner item give keys "5" (two items) and "owner" (one item), with the
     * input order kept inside each list.
     */
    fun classifyRequest(list: List<RequestItem>): HashMap<String, MutableList<RequestItem>> {
        val requestGroups: HashMap<String, MutableList<RequestItem>> = HashMap<String, MutableList<RequestItem>>()
        val iterator: Iterator<RequestItem> = list.iterator()
        while (iterator.hasNext()) {
            val requestItem: RequestItem = iterator.next()
            val groupKey: String
            if (requestItem.mDBItem.isShareItem()) {
                groupKey = requestItem.mDBItem.getGroupId().toString()
            } else {
                groupKey = "owner"
            }
            var groupItems = requestGroups[groupKey]
            if (groupItems == null) {
                groupItems = ArrayList()
            }
            requestGroups.put(groupKey, groupItems)
            groupItems.add(requestItem)
        }
        return requestGroups
    }

    /**
     * A non-null reason from DownloadUtil.checkCondition blocks the item. The error callback fires
     * only while its status is OK, so an item already ended is not reported twice.
     */
    private fun checkConditionPermitted(baseDownloadItem: DownloadItem?): Boolean {
        val checkCondition = DownloadUtil.checkCondition(baseDownloadItem)
        if (checkCondition != null) {
            if (baseDownloadItem!!.isStatusOk()) {
                DownloadItem.callbackError(baseDownloadItem, checkCondition)
            }
            return false
        }
        return true
    }

    /**
     * Every failure path funnels through here, so the temp file is always cleaned up before the
     * listener is told.
     */
    fun fireFailEvent(requestItem: RequestItem, downloadFailReason: DownloadFailReason) {
        DefaultLogger.w(
            this.getTag(),
            "download fail , desc:[%s], cause[%s]",
            downloadFailReason.getDesc(),
            downloadFailReason.getCause()
        )
        if (downloadFailReason.getCause() != null) {
            DefaultLogger.e(this.getTag(), downloadFailReason.getCause())
        }
        this.deleteTempFile(requestItem)
        // The error callback is skipped once the status is no longer OK, so an item that already
        // succeeded or failed gets no second report.
        if (requestItem.mDownloadItem.isStatusOk()) {
            DownloadItem.callbackError(requestItem.mDownloadItem, downloadFailReason)
        }
    }

    /**
     * Without a row there is no temp path to derive, so nothing is deleted.
     */
    fun deleteTempFile(requestItem: RequestItem) {
        if (requestItem.mDBItem == null) {
            return
        }
        val downloadTempFilePath =
            DownloadUtil.getDownloadTempFilePath(requestItem.mDBItem, requestItem.mDownloadItem.getType())
        FileOperation.begin(this.getTag(), "deleteTempFile").use { fo -> fo.deleteAction(downloadTempFilePath).run() }
    }

    /**
     * The names in columnNames are paired by index with the values in values. Example: columns [a,
     * b], values [x, y], id 7 give "update T set a='x', b='y' where _id='7'". Only the values and
     * the id are escaped.
     */
    fun updateCloudTrash(
        uri: Uri,
        columnNames: Array<String?>?,
        values: Array<String?>?,
        id: String,
        notify: Boolean
    ): Boolean {
        // Missing arrays or a URI that matches no table return false before any SQL is built.
        if (columnNames == null || values == null) {
            DefaultLogger.e("GlobalSync--GLThumbnailBaseDownloader", "columnNames is null or values is null", uri.toString())
            return false
        }
        val matchTableName: String? = GalleryProvider.matchTableName(uri)
        if (TextUtils.isEmpty(matchTableName)) {
            DefaultLogger.e("GlobalSync--GLThumbnailBaseDownloader", "No table matched with provided uri: %s", uri.toString())
            return false
        }
        val currentProcessName: String? = ProcessUtils.currentProcessName()
        // In the widget provider process the update is handed to CloudUtils.updateForWidget
        // instead of going through the raw statement below.
        if (currentProcessName == "com.miui.gallery:widgetProvider") {
            return CloudUtils.updateForWidget(uri, columnNames, values, id)
        }
        val sb = StringBuilder()
        var i = 0
        val length = columnNames.size
        // Values are read by the same index as columnNames, so values needs at least as many
        // entries as columnNames.
        while (i < length) {
            sb.append(columnNames[i])
            sb.append("=")
            DatabaseUtils.appendEscapedSQLString(sb, values[i])
            if (i < columnNames.size - 1) {
                sb.append(", ")
            }
            i++
        }
        val format: String = String.format(
            Locale.US,
            "update %s set %s where _id=%s",
            matchTableName,
            sb.toString(),
            DatabaseUtils.sqlEscapeString(id)
        )
        val bundle = Bundle()
        bundle.putString("statement", format)
        // notify_uri is passed only when notify is true.
        if (notify) {
            bundle.putParcelable("notify_uri", uri)
        }
        // The statement runs through the provider's "raw_update" call; a null bundle or a missing
        // "bool_result" counts as failure.
        val result: BaseBundle? = GalleryApp.sGetAndroidContext().getContentResolver()
            .call(uri, "raw_update", null, bundle)
        return result != null && result.getBoolean("bool_result", false)
    }

    /**
     * Returns true only when DownloadUtil allows a thumbnail download for this row. Otherwise it
     * fires exactly one failure: PARAMS_ERROR for a null row, NOT_SYNCED for an unsynced row,
     * PARAMS_ERROR for any other status.
     */
    fun checkItemValid(requestItem: RequestItem): Boolean {
        val dBImage: DBImage? = requestItem.mDBItem
        if (DownloadUtil.canDownloadThumbnailStatus(dBImage)) {
            return true
        }
        if (dBImage == null) {
            val errorcode_paramserror: ErrorCode = ErrorCode.PARAMS_ERROR
            this.fireFailEvent(requestItem, DownloadFailReason(errorcode_paramserror, "dbImage null", null))
        } else if (DownloadUtil.isNotSyncedStatus(dBImage)) {
            val errorcode_notsynced: ErrorCode = ErrorCode.NOT_SYNCED
            val string: String = String.format(
                "item invalid server[%s], local[%s]",
                dBImage.getServerStatus(),
                dBImage.getLocalFlag()
            )
            this.fireFailEvent(requestItem, DownloadFailReason(errorcode_notsynced, string, null))
        } else {
            val errorcode_paramserror: ErrorCode = ErrorCode.PARAMS_ERROR
            val string: String = String.format(
                "item invalid server[%s], local[%s]",
                dBImage.getServerStatus(),
                dBImage.getLocalFlag()
            )
            this.fireFailEvent(requestItem, DownloadFailReason(errorcode_paramserror, string, null))
        }
        return false
    }

    companion object
}
