/*
 * Runs the burst-photo and timed-burst workflows for a gallery data set: it queues downloads for
 * items without a local original, waits on the downloader and video composer, and saves, exports
 * or deletes items by changing files and content-provider rows. Each public entry point returns a
 * cold Flow on Dispatchers.IO that emits one value, and its catch turns any exception into an
 * error result or an empty list. Progress goes out through the caller's event lambda, while the
 * final outcome is what the flow emits. The downloader and composer fields are shared state: each
 * execute call cancels and releases the current instance before creating a new one. The cancel and
 * release methods act on whichever instance is current at that moment.
 */
package com.miui.gallery.ui.burst.logic

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.os.AsyncTask
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.utils.DownloadPathHelper
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.model.BaseDataSet
import com.miui.gallery.picker.uri.Downloader
import com.miui.gallery.provider.CloudUtils
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.scanner.core.model.SaveParams
import com.miui.gallery.scanner.utils.SaveToCloudUtil
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.trash.TrashManager
import com.miui.gallery.ui.DeletionTask
import com.miui.gallery.ui.ProcessTask
import com.miui.gallery.ui.ProcessTaskForStoragePermissionMiss
import com.miui.gallery.ui.burst.model.BurstPhotoOption
import com.miui.gallery.ui.burst.model.BurstPhotoResult
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ExifUtil
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.MediaStoreUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.SecretAlbumCryptoUtils
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.video.timeburst.BurstPhotoComposer
import com.miui.gallery.video.timeburst.ComposeCallback
import com.miui.gallery.video.timeburst.IBurstPhotoComposer
import com.miui.gallery.video.timeburst.Resolution
import com.miui.gallery.video.timeburst.ResolutionLevel
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine

class BurstPhotoProcessor {

    companion object {
        private const val TAG = "BurstPhotoProcessor"
    }

    /**
     * Created by executeDownload for each run and left pointing at the last instance afterwards;
     * null only before the first download.
     */
    @JvmField
    var downloader : Downloader? = null
    /**
     * Created by executeCompress for each run; cancelExportVideo and release reach the running
     * composer through this field.
     */
    @JvmField
    var composer : IBurstPhotoComposer? = null

    /**
     * Emits tasks for items whose originalPath is null, empty or names a file that does not exist,
     * among the selected indices or among all items for the two export-all options. Each task
     * stores the data-set index i as its position, which executeDownload uses to find the item
     * again. Example: count 5, selectIndex {1,3}, and only item 3 has no file: one task with
     * position 3. Any exception emits an empty list, which looks the same as "nothing to
     * download".
     */
    fun prepareDownloads(
        data: BaseDataSet,
        selectIndex: HashSet<Int>,
        option: BurstPhotoOption
    ): Flow<ArrayList<Downloader.DownloadTask>> = flow {
        val list = ArrayList<Downloader.DownloadTask>()
        // With either export option, selectIndex is ignored and every item is considered.
        val isExportAll = option == BurstPhotoOption.TIME_BURST_EXPORT_ALL
                || option == BurstPhotoOption.TIME_BURST_EXPORT_VIDEO
        for (i in 0 until data.count) {
            if (selectIndex.contains(i) || isExportAll) {
                val item = data.getItem(null, i)
                val path = item.originalPath
                if (path.isNullOrEmpty() || !File(item.originalPath).exists()) {
                    list.add(
                        Downloader.DownloadTask(
                            CloudUriAdapter.getDownloadUri(item.key),
                            DownloadType.ORIGIN_FORCE,
                            item.size.toInt(),
                            i
                        )
                    )
                }
            }
        }
        DefaultLogger.d(TAG, "prepare downloads task complete -- count[${list.size}]")
        emit(list)
    }.catch {
        emit(ArrayList())
    }.flowOn(Dispatchers.IO)

    /**
     * Wraps executeDownload. The emitted result is success, errorDownload carrying the failed
     * tasks, or error if anything throws.
     */
    fun download(
        data: BaseDataSet,
        downloads: ArrayList<Downloader.DownloadTask>,
        event: (BurstPhotoResult) -> Unit
    ): Flow<BurstPhotoResult> = flow {
        val result = executeDownload(data, downloads, event)
        DefaultLogger.d(TAG, "executeDownload complete -- code[${result.code}]")
        emit(result)
    }.catch {
        emit(BurstPhotoResult.error())
    }.flowOn(Dispatchers.IO)

    /**
     * Wraps executeCompress. Progress ints reach event while composing, and the emitted result
     * carries the composed video path on success.
     */
    fun compressVideo(
        data: BaseDataSet,
        resolutionLevel: ResolutionLevel,
        resolution: Resolution,
        event: (BurstPhotoResult) -> Unit
    ): Flow<BurstPhotoResult> = flow {
        val result = executeCompress(data, resolutionLevel, resolution, event)
        DefaultLogger.d(TAG, "executeCompress complete -- code[${result.code}]")
        emit(result)
    }.catch {
        emit(BurstPhotoResult.error())
    }.flowOn(Dispatchers.IO)

    /**
     * With saveAll every item is kept; otherwise selected indices are kept and all others are
     * deleted. Example: count 4, selectIndex {0,2}: items 0 and 2 are saved, 1 and 3 are deleted.
     * Result codes: error(-3) when no kept item has any path, errorNoPermission with the denied
     * results, error when renaming yields no path, otherwise successAndDelete with the new path.
     */
    fun saveBurstPhoto(
        data: BaseDataSet,
        selectIndex: HashSet<Int>,
        saveAll: Boolean
    ): Flow<BurstPhotoResult> = flow {
        val saveItems = ArrayList<BaseDataItem>()
        val deleteItems = ArrayList<BaseDataItem>()
        when {
            saveAll -> {
                for (i in 0 until data.count) {
                    saveItems.add(data.getItem(null, i))
                }
            }
            else -> {
                for (i in 0 until data.count) {
                    if (selectIndex.contains(i)) {
                        saveItems.add(data.getItem(null, i))
                    } else {
                        deleteItems.add(data.getItem(null, i))
                    }
                }
            }
        }

        val permissionResults =
            ArrayList<IStoragePermissionStrategy.PermissionResult>()
        for (item in saveItems) {
            // Falls back to the thumbnail when there is no original, matching the file that
            // saveBurstPhotoFileAndDb will rename.
            val path = when {
                TextUtils.isEmpty(item.originalPath) -> item.thumnailPath
                else -> item.originalPath
            }
            // Items with neither path add no permission result, so this list can be shorter than
            // saveItems.
            if (!TextUtils.isEmpty(path)) {
                val result = FileOperation.checkPermission(
                    path,
                    IStoragePermissionStrategy.Permission.UPDATE
                )
                permissionResults.add(result)
            }
        }

        // Also reached when saveItems is empty, e.g. saveAll is false and selectIndex matches no
        // index.
        if (permissionResults.isEmpty()) {
            DefaultLogger.e(TAG, "saveBurstPhoto error -- no local file")
            emit(BurstPhotoResult.error(-3))
            return@flow
        }

        val unchecks = ArrayList<IStoragePermissionStrategy.PermissionResult>()
        for (result in permissionResults) {
            if (!result.granted) {
                unchecks.add(result)
            }
        }

        // Checked before any rename, so a denied permission leaves every file and row untouched.
        if (unchecks.isNotEmpty()) {
            DefaultLogger.e(TAG, "saveBurstPhoto error -- no permission count[${unchecks.size}]")
            emit(BurstPhotoResult.errorNoPermission(unchecks))
            return@flow
        }

        val newFilePath = saveBurstPhotoFileAndDb(saveItems)
        if (newFilePath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "saveBurstPhoto error -- path is null")
            emit(BurstPhotoResult.error())
            return@flow
        }

        DefaultLogger.d(
            TAG,
            "saveBurstPhoto success -- path[${newFilePath}], delete count[${deleteItems.size}]"
        )
        // Deletion runs only after the save returned a path. An exception from executeDelete, such
        // as a missing storage permission, reaches catch and emits error even though the files
        // were already renamed.
        if (deleteItems.isNotEmpty()) {
            val count = executeDelete(deleteItems)
            DefaultLogger.d(TAG, "delete complete -- count[$count]")
        }

        emit(BurstPhotoResult.successAndDelete(newFilePath))
    }.catch {
        DefaultLogger.e(TAG, "saveBurstPhoto error -- exception: ${it.message}")
        emit(BurstPhotoResult.error())
    }.flowOn(Dispatchers.IO)

    /**
     * Builds the export list from every item or from the selected indices, checks INSERT
     * permission for each item's folder, then copies through copyTimeBurstFileAndDb. It uses the
     * same -3, no-permission and error outcomes as saveBurstPhoto, and emits success with the
     * first copied path. Tracking is reported only for export-all.
     */
    fun exportTimedBurstPhoto(
        data: BaseDataSet,
        selectIndex: HashSet<Int>,
        exportAll: Boolean
    ): Flow<BurstPhotoResult> = flow {
        val exportItems = ArrayList<BaseDataItem>()
        when {
            exportAll -> {
                for (i in 0 until data.count) {
                    exportItems.add(data.getItem(null, i))
                }
                trackExportTimedBurstPhoto(exportItems.size)
            }
            else -> {
                for (i in 0 until data.count) {
                    if (selectIndex.contains(i)) {
                        exportItems.add(data.getItem(null, i))
                    }
                }
            }
        }

        val permissionList = ArrayList<IStoragePermissionStrategy.PermissionResult>()
        for (item in exportItems) {
            val path = when {
                TextUtils.isEmpty(item.originalPath) -> item.thumnailPath
                else -> item.originalPath
            }
            if (!TextUtils.isEmpty(path)) {
                // The permission is checked for a candidate name in the source folder with a
                // millisecond postfix. The name actually written is chosen later in
                // copyTimeBurstFileAndDb.
                val newFilePath = BaseFileUtils.concat(
                    BaseFileUtils.getParentFolderPath(path),
                    DownloadPathHelper.addPostfixToFileName(
                        BaseFileUtils.getFileName(path), System.currentTimeMillis().toString()
                    )
                )
                val result = FileOperation.checkPermission(newFilePath, IStoragePermissionStrategy.Permission.INSERT)
                permissionList.add(result)
            }
        }

        if (permissionList.isEmpty()) {
            DefaultLogger.e(TAG, "exportTimedBurstPhoto error -- no local file")
            emit(BurstPhotoResult.error(-3))
            return@flow
        }

        val unchecks = ArrayList<IStoragePermissionStrategy.PermissionResult>()
        for (permission in permissionList) {
            if (!permission.granted) {
                unchecks.add(permission)
            }
        }

        if (unchecks.isNotEmpty()) {
            DefaultLogger.e(TAG, "exportTimedBurstPhoto error -- no permission count[${unchecks.size}]")
            emit(BurstPhotoResult.errorNoPermission(unchecks))
            return@flow
        }

        val newFilePath = copyTimeBurstFileAndDb(exportItems)
        if (newFilePath.isNullOrEmpty()) {
            DefaultLogger.e(TAG, "exportTimedBurstPhoto error -- path is null")
            emit(BurstPhotoResult.error())
            return@flow
        }

        DefaultLogger.d(TAG, "exportTimedBurstPhoto success -- path[${newFilePath}]")
        emit(BurstPhotoResult.success(newFilePath))
    }.catch {
        DefaultLogger.e(TAG, "exportTimedBurstPhoto error -> exception: ${it.message}")
        emit(BurstPhotoResult.error())
    }.flowOn(Dispatchers.IO)

    /**
     * Cancels only the current instance and leaves the field set.
     */
    fun cancelDownload() {
        downloader?.cancel()
    }

    fun cancelExportVideo() {
        composer?.cancel()
    }

    /**
     * Stops and frees both helpers but does not null the fields, so later calls reach the released
     * instances until an execute call replaces them.
     */
    fun release() {
        downloader?.cancel()
        downloader?.destroy()
        composer?.cancel()
        composer?.release()
    }

    /**
     * Tears down any previous downloader, then suspends until the listener ends the run. onEnd
     * resumes with success("") when nothing failed, or with errorDownload listing the failed tasks
     * for a retry. onCancelled cancels the coroutine, so the caller sees a CancellationException
     * instead of a result.
     */
    suspend fun executeDownload(
        dataSet: BaseDataSet,
        downloads: ArrayList<Downloader.DownloadTask>,
        event: (BurstPhotoResult) -> Unit
    ): BurstPhotoResult {
        downloader?.cancel()
        downloader?.destroy()

        val result = suspendCancellableCoroutine<BurstPhotoResult> { continuation ->
            val listener = object : Downloader.DownloadListener {
                override fun onStart(tasks: MutableList<Downloader.DownloadTask>) {
                    DefaultLogger.d(TAG, "download start -- count[${tasks.size}]")
                }

                override fun onUpdate(
                    successTask: MutableList<Downloader.DownloadResult>,
                    failedTask: MutableList<Downloader.DownloadResult>
                ) {
                    // Progress counts successes against all requested tasks. Example: 2 of 8 done
                    // gives 0.25.
                    val progress = successTask.size.toFloat() / downloads.size
                    DefaultLogger.d(TAG, "download update progress $progress")
                    event(BurstPhotoResult.progressF(progress))
                }

                override fun onEnd(
                    successTask: MutableList<Downloader.DownloadResult>,
                    failedTask: MutableList<Downloader.DownloadResult>
                ) {
                    for (task in successTask) {
                        // The position set in prepareDownloads maps each result back to its
                        // data-set item, which then receives the downloaded path.
                        val temp = dataSet.getItem(null, task.mTask.mPosition)
                        if (temp != null) {
                            temp.setFilePath(task.mPath)
                        }
                    }
                    // The downloader is destroyed before resuming, so the next step never runs
                    // while it is still alive.
                    downloader?.destroy()
                    if (failedTask.isEmpty()) {
                        DefaultLogger.d(TAG, "download end -- success")
                        continuation.resume(BurstPhotoResult.success(""))
                    } else {
                        // The original task objects are reused, so this list can be passed
                        // straight back to download.
                        val retryList = ArrayList<Downloader.DownloadTask>(failedTask.map { it.mTask })
                        DefaultLogger.d(TAG, "download end -- retry count[${retryList.size}]")
                        continuation.resume(BurstPhotoResult.errorDownload(retryList))
                    }
                }

                override fun onCancelled(
                    successTask: MutableList<Downloader.DownloadResult>,
                    failedTask: MutableList<Downloader.DownloadResult>
                ) {
                    DefaultLogger.d(TAG, "download cancelled -- success count[${successTask.size}]")
                    // Paths of tasks that completed before the cancel are still stored on their
                    // items.
                    for (task in successTask) {
                        val temp = dataSet.getItem(null, task.mTask.mPosition)
                        if (temp != null) {
                            temp.setFilePath(task.mPath)
                        }
                    }
                    downloader?.destroy()
                    continuation.cancel()
                }
            }

            // Assigned inside the suspend block before start(), so invokeOnCancellation and
            // cancelDownload both reach this instance.
            downloader = Downloader(downloads, listener)
            // Cancelling the collecting coroutine stops the download as well.
            continuation.invokeOnCancellation {
                downloader?.cancel()
                downloader?.destroy()
            }
            downloader?.start()
        }
        return result
    }

    /**
     * Composes every item of the data set, not only selected ones, into one video at the given
     * resolution. Frames are passed in reverse data-set order, rotated by the first item's
     * orientation. It suspends until the composer callback finishes: success with the path after
     * saveVideoToDb, error on a null path or onError, and coroutine cancellation on onCancel. An
     * empty data set returns error before anything is tracked.
     */
    suspend fun executeCompress(
        dataSet: BaseDataSet,
        level: ResolutionLevel,
        resolution: Resolution,
        event: (BurstPhotoResult) -> Unit
    ): BurstPhotoResult {
        DefaultLogger.d(TAG, "compress video for $level")
        val selection = ArrayList<BaseDataItem>()
        for (i in 0 until dataSet.count) {
            selection.add(dataSet.getItem(null, i))
        }

        if (selection.isEmpty()) {
            DefaultLogger.e(TAG, "compress video error -- empty selectedItems")
            return BurstPhotoResult.error()
        }

        trackExportVideo(level)

        // Item 0 alone decides whether the output is handled as a secret video.
        val sample = dataSet.getItem(null, 0)
        val isSecret = sample?.isSecret ?: false

        // EXIF orientation from the first original overrides the stored value and is written back
        // to the item. A read failure becomes a RuntimeException, which compressVideo's catch
        // turns into error.
        var orientation = selection[0].orientation
        if (!TextUtils.isEmpty(selection[0].originalPath)) {
            try {
                orientation = ExifInterface(selection[0].originalPath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                selection[0].orientation = orientation
            } catch (e: IOException) {
                DefaultLogger.e(TAG, "executeCompress parseOrientation error: ${e.message}")
                throw RuntimeException(e)
            }
        }
        val degrees = ExifUtil.exifOrientationToDegrees(orientation)

        // The previous composer is stopped before the field is replaced below.
        composer?.cancel()
        composer?.release()

        val list = ArrayList<String>().apply {
            // Reversed order puts the last data-set item first; secretKeys below uses the same
            // order so indices line up.
            for (item in selection.asReversed()) {
                add(item.originalPath)
            }
        }
        // secret video support
        val secretKeys = ArrayList<ByteArray?>().apply {
            // One entry per path, possibly null for items without a key, kept parallel to list.
            for (item in selection.asReversed()) {
                add(item.secretKey)
            }
        }
        val result = suspendCancellableCoroutine<BurstPhotoResult> { continuation ->
            val callback = object : ComposeCallback {
                override fun onProgress(progress: Int) {
                    DefaultLogger.d(TAG, "compose video update progress $progress")
                    event(BurstPhotoResult.progress(progress))
                }

                // Runs on the composer's callback thread; the database save finishes before the
                // coroutine resumes.
                override fun onFinish(path: String?) {
                    if (path.isNullOrEmpty()) {
                        DefaultLogger.e(TAG, "compose video finish but path is null")
                        continuation.resume(BurstPhotoResult.error())
                    } else {
                        saveVideoToDb(isSecret, path)
                        continuation.resume(BurstPhotoResult.success(path))
                    }
                }

                override fun onError() {
                    DefaultLogger.e(TAG, "compose video error")
                    continuation.resume(BurstPhotoResult.error())
                }

                override fun onCancel() {
                    DefaultLogger.d(TAG, "compose video cancelled")
                    continuation.cancel()
                }
            }

            // Created inside the suspend block so invokeOnCancellation and cancelExportVideo reach
            // this instance.
            composer = BurstPhotoComposer(
                StaticContext.sGetAndroidContext(),
                list,
                resolution.width,
                resolution.height,
                degrees,
                secretKeys

            ).apply {
                setComposeCallback(callback)
            }
            continuation.invokeOnCancellation {
                composer?.cancel()
                composer?.release()
            }
            composer?.compose()
        }
        return result
    }

    /**
     * Disposes of each item's file first: moved to trash on non-global builds, removed through
     * CloudUtils.deleteByPath on global ones. It then runs a DeletionTask on the item keys and
     * suspends for the count it reports. A missing storage permission is rethrown from here, and a
     * cancelled task cancels the coroutine.
     */
    suspend fun executeDelete(dataSet: List<BaseDataItem>): Int {
        // Keys and filePaths follow the input order one-to-one.
        val keys = LongArray(dataSet.size).apply {
            for ((i, item) in dataSet.withIndex()) {
                this[i] = item.key
            }
        }

        val filePaths = ArrayList<String>().apply {
            for (item in dataSet) {
                // Original path if present, otherwise the thumbnail, matching the choice made when
                // saving.
                val path = if (item.originalPath.isNullOrEmpty()) {
                    item.thumnailPath
                } else {
                    item.originalPath
                }
                add(path)
            }
        }

        // File-level removal happens before, and apart from, the database deletion task below.
        if (!BuildUtil.isGlobal()) {
            for (filePath in filePaths) {
                TrashManager.moveFileToTrash(
                    filePath,
                    49,
                    TAG,
                    true
                )
            }
        } else {
            for (filePath in filePaths) {
                CloudUtils.deleteByPath(
                    StaticContext.sGetAndroidContext(),
                    49,
                    arrayOf(filePath)
                )
            }
        }

        val result = suspendCancellableCoroutine<Int> { continuation ->
            val task = DeletionTask()
            task.setCustomStoragePermissionMissHandler(object :
                ProcessTaskForStoragePermissionMiss.CustomStoragePermissionMissHandler {
                override fun handleException(e: StoragePermissionMissingException) {
                    // Surfaces as an exception from executeDelete, which saveBurstPhoto's catch
                    // turns into error.
                    continuation.resumeWithException(e)
                }
            })
            task.setOnDeletionCompleteListener(object : DeletionTask.OnDeletionCompleteListener {
                override fun onDeleted(result: Int, id: LongArray?) {
                    continuation.resume(result)
                }
            })
            task.setOnCancelListener(object : ProcessTask.OnCancelListener<LongArray> {
                override fun onCancelled(opParam: LongArray?) {
                    continuation.cancel()
                }
            })
            // Runs on the shared AsyncTask thread pool; the suspension ends only through one of
            // the three listeners above.
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                DeletionTask.Param(keys, -1, "", 49, 1)
            )
        }
        return result
    }

    /**
     * Within one FileOperation, renames each item's file by replacing "_BURST" with "_", queues an
     * update of its file column and title, and marks its row as edited with raw SQL. Items whose
     * check or move fails are skipped. Returns the new path of the last processed item, or null
     * when none succeeded or any exception was thrown.
     */
    fun saveBurstPhotoFileAndDb(dataSet: List<BaseDataItem>): String? {
        try {
            return FileOperation.begin(TAG, "doProcessBurst", true).use {
                DefaultLogger.d(TAG, "saveBurstPhotoFileAndDb start -- size[${dataSet.size}]")
                var targetFilePath: String? = null

                // Iterating in reverse makes the final assignment to targetFilePath come from the
                // lowest-index item that succeeded.
                val renameItems = dataSet.asReversed()
                val operations = ArrayList<ContentProviderOperation>()
                for (item in renameItems) {
                    val local = !item.originalPath.isNullOrEmpty()
                    val filePath = if (local) item.originalPath else item.thumnailPath
                    val fileType  = if (local) {
                        "localFile"
                    } else {
                        "thumbnailFile"
                    }
                    // Example: "IMG_20200101_BURST01.jpg" becomes "IMG_20200101__01.jpg", because
                    // "_BURST" is replaced with "_" and the "_" before it stays.
                    val newFilePath = BaseFileUtils.concat(
                        BaseFileUtils.getParentFolderPath(filePath),
                        BaseFileUtils.getFileName(filePath).replace("_BURST", "_")
                    )

                    // When checkAction fails the file is not moved, so the item is skipped as
                    // after a failed rename.
                    if (it.checkAction(filePath).run()) {
                        if (!TextUtils.isEmpty(newFilePath) && !it.moveAction(filePath, newFilePath).run()) {
                            DefaultLogger.e(TAG, "saveBurstPhotoFileAndDb continue -- rename fail, skip item[${item.key}")
                            continue
                        }
                    } else {
                        continue
                    }

                    val values = ContentValues()
                    // The column written matches where the file came from, localFile or
                    // thumbnailFile.
                    values.put(fileType, newFilePath)
                    values.put("title", item.title.replace("_BURST", "_"))
                    // International builds also store the MediaStore id looked up for the renamed
                    // file.
                    if (BaseBuildUtil.isInternational()) {
                        val currentMediaId =
                            MediaStoreUtils.ensureQueryMediaIdByFilePath(StaticContext.sGetAndroidContext(), newFilePath)
                        DefaultLogger.d(TAG, "saveBurstPhotoFileAndDb --current mediaStoreId:" + currentMediaId);
                        values.put("media_store_file_id", currentMediaId)
                    }
                    val elementForEdited =
                        GalleryCloudUtils.transformToEditedColumnsElement(7)
                    operations.add(
                        ContentProviderOperation.newUpdate(GalleryContract.Cloud.CLOUD_URI)
                            .withValues(values)
                            .withSelection("_id = " + item.key, null).build()
                    )

                    // Removes any existing copy of the element e from editedColumns, then appends
                    // e once, so repeated saves never duplicate it. If editedColumns is NULL, the
                    // concatenation is NULL and coalesce yields just e. fileName gets the same
                    // "_BURST" to "_" change as the file on disk.
                    val sql: String = String.format(
                        "update %s set %s=coalesce(replace(%s, '%s', '') || '%s', '%s'), %s = replace(%s,'%s', '_') where %s=%s",
                        "cloud",
                        "editedColumns",
                        "editedColumns",
                        elementForEdited,
                        elementForEdited,
                        elementForEdited,
                        "fileName",
                        "fileName",
                        "_BURST",
                        "_id",
                        item.key
                    )
                    // Applied immediately for each item, while the provider updates wait for the
                    // batch after the loop. If applyBatch throws, these SQL changes have already
                    // happened.
                    GalleryUtils.safeExec(sql)
                    DefaultLogger.d(TAG, "saveBurstPhotoFileAndDb -- targetFilePath[$newFilePath")
                    targetFilePath = newFilePath
                }

                if (!operations.isEmpty()) {
                    // All queued row updates are applied in one batch against the cloud provider
                    // authority.
                    StaticContext.sGetAndroidContext().contentResolver.applyBatch("com.miui.gallery.cloud.provider", operations)
                }
                targetFilePath
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "saveBurstPhotoFileAndDb error -- exception: ${e.message}")
            return null
        }
    }

    /**
     * Within one FileOperation, copies each item's original next to itself under a name with
     * "_TIMEBURST" replaced by "_". Secret items are decrypted when they have a key and registered
     * in the cloud database; other items are copied and scanned. Each copy is dated just before
     * its original. Returns the first copied path, or null when nothing was copied or an exception
     * was thrown.
     */
    fun copyTimeBurstFileAndDb(dataSet: List<BaseDataItem>): String? {
        try {
            return FileOperation.begin(TAG, "doProcessTimeBurst").use {
                DefaultLogger.d(TAG, "copyTimeBurstFileAndDb start -- size[${dataSet.size}]")
                var targetFilePath: String? = null
                // The first item's stored extension is used for every secret item. An empty
                // dataSet throws here, and the catch returns null.
                val extensionName  = getFileExtensionName(dataSet[0].key)
                for (item in dataSet) {
                    val originFilePath = item.originalPath
                    // Items without an original path, or failing the check, are logged and
                    // skipped.
                    if (!originFilePath.isNullOrEmpty() && it.checkAction(originFilePath).run()) {
                        // Secret items take their name from title plus the extension, not from the
                        // stored file's name.
                        val fileName = if (item.isSecret) {
                            item.title + "." + extensionName
                        } else {
                            BaseFileUtils.getFileName(originFilePath)
                        }
                        if (fileName.isNotEmpty()) {
                            val targetFileName = fileName.replace("_TIMEBURST", "_")
                            val originFileObj = File(originFilePath)
                            var targetFileObj = File(BaseFileUtils.getParentFolderPath(originFilePath), targetFileName)
                            // Only one collision check is made: a postfixed name is not checked
                            // again.
                            if (targetFileObj.exists()) {
                                val newFileName: String =
                                    DownloadPathHelper.addPostfixToFileName(
                                        targetFileName,
                                        System.currentTimeMillis().toString()
                                    )
                                targetFileObj = File(BaseFileUtils.getParentFolderPath(originFilePath), newFileName)
                            }
                            var result : Boolean = false
                            if (item.isSecret){// secret video support
                                val decryptKey = item.secretKey
                                // Decrypts when a non-empty key exists; otherwise the file is
                                // copied as is.
                                result = if (decryptKey != null && decryptKey.isNotEmpty()) {
                                    SecretAlbumCryptoUtils.decrypt(originFilePath, targetFileObj.absolutePath,false,decryptKey)
                                } else {
                                    it.copyAction(originFilePath, targetFileObj.absolutePath).run()
                                }
                                if (result) {
                                    // Date the copy one millisecond before the original
                                    if (originFileObj.lastModified() > 0) {
                                        it.setLastModifiedAction(targetFileObj.absolutePath, originFileObj.lastModified() - 1)
                                            .run()
                                    }
                                    // The copy is written straight into the cloud database with
                                    // fixed album and flag values instead of going through the
                                    // scanner.
                                    val params = SaveParams.Builder().setSaveFile(targetFileObj)
                                            .setAlbumId(-1000L)
                                            .setLocalFlag(8)
                                            .setCredible(true).build()
                                    val scanResult = SaveToCloudUtil.saveToCloudDB(StaticContext.sGetAndroidContext(), params)
                                    if (scanResult.mediaId < 1) {
                                        // A decrypted file that could not be saved must be deleted
                                        it.deleteAction(targetFileObj.absolutePath).run()
                                        DefaultLogger.e(TAG, "copyTimeBurstFileAndDb -- save error, delete decrypted temp file for dataItem[${item.key}]")
                                    }
                                } else {
                                    DefaultLogger.e(TAG, "copyTimeBurstFileAndDb -- decrypt originFile[$originFileObj] failed!")
                                }
                            }else {
                                // Non-secret items are copied as is and then handed to the scanner
                                // below.
                                result = it.copyAction(originFilePath, targetFileObj.absolutePath).run()
                                if (result) {
                                    // Date the copy one millisecond before the original
                                    if (originFileObj.lastModified() > 0) {
                                        it.setLastModifiedAction(targetFileObj.absolutePath, originFileObj.lastModified() - 1)
                                            .run()
                                    }
                                    ScannerEngine.getInstance()
                                            .scanFile(
                                                    StaticContext.sGetAndroidContext(),
                                                    targetFileObj.absolutePath,
                                                    13
                                            )
                                }
                            }
                            // Set for the first item whose copy succeeded.
                            if (result && targetFilePath.isNullOrEmpty()) {
                                targetFilePath = targetFileObj.absolutePath
                            }
                        } else {
                            DefaultLogger.e(TAG, "copyTimeBurstFileAndDb continue -> invalidate newFileName, skip item[${item.key}]")
                        }
                    } else {
                        DefaultLogger.e(TAG, "copyTimeBurstFileAndDb continue -> invalidate originFilePath, skip item[${item.key}]")
                    }
                }
                // Null when no item was copied; the caller treats that as an error.
                targetFilePath
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "copyTimeBurstFileAndDb error -- ${e.message}")
            return null
        }
    }

    /**
     * Called from the composer's onFinish before the coroutine resumes. A secret video is saved to
     * the cloud database and its file is deleted when no media id comes back. Otherwise the file
     * is scanned and the FileOperation's applyAction is run on its path.
     */
    fun saveVideoToDb(isSecret: Boolean, path: String) {
        FileOperation.begin(TAG, "saveVideoToDb").use {
            if (isSecret) {
                val params = SaveParams.Builder().setSaveFile(File(path))
                        .setAlbumId(-1000L)
                        .setLocalFlag(8)
                        .setCredible(true).build()
                val scanResult =
                    SaveToCloudUtil.saveToCloudDB(StaticContext.sGetAndroidContext(), params)
                if (scanResult.mediaId < 1) {
                    DefaultLogger.e(TAG, "saveVideoToDb for path[$path] fail, delete")
                    it.deleteAction(path).run()
                } else {
                    DefaultLogger.d(
                        TAG,
                        "saveVideoToDb success for path[$path], mediaId[${scanResult.mediaId}]"
                    )
                }
            } else {
                ScannerEngine.getInstance().scanFile(StaticContext.sGetAndroidContext(), path, 13)
                it.applyAction(path).run()
                DefaultLogger.d(TAG, "saveVideoToDb scan file path[$path]")
            }
        }
    }

    /**
     * Reports a click with the number of exported items as its type; called only for export-all.
     */
    fun trackExportTimedBurstPhoto(exportCount: Int) {
        val extra = HashMap<String, Any>()
        extra["tip"] = "403.11.11.1.22350"
        extra["type"] = exportCount
        TrackController.trackClick(extra)
    }

    /**
     * Reports a click whose type is the resolution level's string form.
     */
    fun trackExportVideo(level: ResolutionLevel) {
        val extra = HashMap<String, Any>()
        extra["tip"] = "403.11.11.1.22351"
        extra["type"] = level.toString()
        TrackController.trackClick(extra)
    }

    /**
     * Looks up the stored fileName for the row with this _id and returns its extension. Returns
     * "jpg" when the cursor is null or empty, or when the name is null or empty.
     */
    fun getFileExtensionName(key: Long): String {
        var extensionName: String? = null
        val columns = arrayOf("fileName")
        val selection = "_id = " + key
        extensionName = SafeDBUtil.safeQuery<String?>(StaticContext.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, columns, selection, null, null,
                {
                    if (it != null && it.moveToFirst()) {
                        it.getString(0)
                    } else {
                        null
                    }
                })
        return if (extensionName.isNullOrEmpty()) {
            "jpg"
        } else {
            BaseFileUtils.getExtension(extensionName)
        }
    }
}
