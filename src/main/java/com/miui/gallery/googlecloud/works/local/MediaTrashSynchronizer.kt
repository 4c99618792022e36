/*
 * Reconciles the gallery's cloud table with the trash state of local media. The sync entry point
 * loads the current media list and the trashed media, then runs a restore pass and a trash-add
 * pass, in that order. The restore pass reads cloud rows flagged as deleted and, for each, resets,
 * deletes or restores the row depending on whether the media still exists locally and whether it
 * has a serverId. The trash-add pass marks existing cloud rows as trashed or inserts new ones. The
 * two passes share mMediaTrashedData: the restore pass removes media it found still trashed, so
 * the add pass skips them.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.data.DBImage
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.googlecloud.model.CloudData
import com.miui.gallery.googlecloud.model.MediaData
import com.miui.gallery.googlecloud.utils.AlbumUtils
import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.googlecloud.utils.GoogleSyncDataUtils
import com.miui.gallery.googlecloud.utils.MediaDataHelper
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.scanner.core.model.SaveParams
import com.miui.gallery.scanner.core.task.eventual.ScanResult
import com.miui.gallery.scanner.utils.SaveToCloudUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File

/**
 * 处理回收站同步任务,即本地恢复或删除时,同步更新本地数据库
 */
class MediaTrashSynchronizer(@JvmField var context: Context) {
    companion object {
        private const val TAG: String = "GlobalSync--MediaTrashSynchronizer"

        /**
         * Column order is load-bearing: getLocalDeletedDataFromCloudTable reads indexes 0 to 4
         * straight into the CloudData constructor, so reordering these names silently swaps
         * fields.
         */
        @JvmField
        val FIND_CLOUD_PROJECTION: Array<String> = arrayOf(
            "_id",
            "media_store_file_id",
            "serverId",
            "localFile",
            "localGroupId",
        )
    }

    /**
     * Trashed media for one sync run. It is replaced at the start of each run, pruned by the
     * restore pass and cleared after the add pass; a run that returns early leaves it filled until
     * the next run replaces it.
     */
    @JvmField
    var mMediaTrashedData: MutableList<MediaData> = mutableListOf()

    /**
     * Runs one full trash reconciliation; the restore pass must run before the add pass because it
     * prunes the list the add pass consumes.
     */
    fun synchronizeMediaTrashLibrary() {
        val mediaDataList = MediaDataHelper.getMediaDataList()
        // Assigned before the restore pass because that pass calls removeIf on this field; a stale
        // list would be pruned instead.
        mMediaTrashedData = MediaDataHelper.getMediaTrashedData()

        // Runs even when the local list is empty, in which case every deleted cloud row takes the
        // "not present locally" branch and is either reset or removed.
        handlerTrashRemoveWithLocal(mediaDataList)
        // An empty local list skips the add pass and also the trash-count notification below.
        if (!BaseMiscUtil.isValid(mediaDataList)) return // 本地无媒体数据则跳出

        handleTrashAddWithLocal(mMediaTrashedData)
        mMediaTrashedData.clear()

        // 通知检查回收站数量变化
        GalleryForegroundEventHelper.postCheckIfTrashCountChange()
    }

    /**
     * 处理移出回收的处理
     */
    fun handlerTrashRemoveWithLocal(mediaDataList: List<MediaData>) {
        // Nothing to reconcile when no cloud row is both linked to local media and in a
        // deleted-like state.
        val trashCloudItems = getLocalDeletedDataFromCloudTable()
        if (BaseMiscUtil.isValid(trashCloudItems).not()) {
            return
        }
        DefaultLogger.fd(TAG, "trashCloudItems size = ${trashCloudItems.size}")
        val needResetLocalDataMediaStoreIds: MutableList<Long> = arrayListOf()
        val needRemoveMediaStoreIds: MutableList<Long> = arrayListOf()
        val needRestoreCloudWithLocalMediaStoreIds: MutableList<Long> = arrayListOf()
        val needRestoreLocalDataMediaStoreIds: MutableList<Long> = arrayListOf()

        val fileRecordItems: MutableList<FileHandleRecord> = arrayListOf()

        // Lookup by MediaStore id; if two entries share a mediaId, associateBy keeps the last one.
        val fetchedMediaDataMap: Map<Long, MediaData> = mediaDataList.associateBy { it.mediaId }

        // fileAlbumIdArray maps a MediaStore id to the album it is restored into, and
        // groupAlbumIdArray caches that album per localGroupId. trashedMediaIdArray is used only
        // as a set of ids still in the local trash.
        val fileAlbumIdArray: MutableMap<Long, Long> = mutableMapOf()
        val groupAlbumIdArray: MutableMap<Long, Long> = mutableMapOf()
        val trashedMediaIdArray: MutableMap<Long, Long> = mutableMapOf()

        // Each cloud row falls into one of five cases: missing locally with or without a serverId,
        // present and not trashed with or without a serverId, or present and still trashed. Each
        // case except the last queues its id and a file-handle record.
        trashCloudItems.forEach { cloudData ->
            if (fetchedMediaDataMap.containsKey(cloudData.mediaStoreFileId).not()) {
                if (StringUtils.isEmpty(cloudData.serverId).not()) {
                    // 云上有 & 本地没有 & serverId 不为空
                    needResetLocalDataMediaStoreIds.add(cloudData.mediaStoreFileId)
                    fileRecordItems.add(
                        SyncDataHelper.getFileHandleRecord(
                            "MediaTrashSynchronizer_ResetLocalData",
                            FileHandleRecordHelper.HandleType.DATA_CALIBRATION,
                            cloudData.localFile,
                            cloudData.cloudId,
                            0L,
                            cloudData.mediaStoreFileId
                        )
                    )
                } else {
                    // 云上有 & 本地没有 & serverId 为空
                    needRemoveMediaStoreIds.add(cloudData.mediaStoreFileId)
                    fileRecordItems.add(
                        SyncDataHelper.getFileHandleRecord(
                            "MediaTrashSynchronizer_removeLocalData",
                            FileHandleRecordHelper.HandleType.HANDLE_DIRTY,
                            cloudData.localFile,
                            cloudData.cloudId,
                            0L,
                            cloudData.mediaStoreFileId
                        )
                    )
                }
            } else {
                val mediaData = fetchedMediaDataMap[cloudData.mediaStoreFileId]
                // The containsKey check above means this lookup finds the entry, so the let body
                // always runs here.
                mediaData?.let { data ->
                    if (data.isTrashed != 1) {
                        if (StringUtils.isEmpty(cloudData.serverId).not()) {
                            // 云上有 & 本地存在 & serverId 不为空
                            needRestoreCloudWithLocalMediaStoreIds.add(cloudData.mediaStoreFileId)
                            fileRecordItems.add(
                                SyncDataHelper.getFileHandleRecord(
                                    "MediaTrashSynchronizer_restoreCloudWithLocal",
                                    FileHandleRecordHelper.HandleType.DATA_CALIBRATION,
                                    cloudData.localFile,
                                    cloudData.cloudId,
                                    0L,
                                    cloudData.mediaStoreFileId
                                )
                            )
                        } else {
                            // 云上有 & 本地存在 & serverId 为空
                            needRestoreLocalDataMediaStoreIds.add(cloudData.mediaStoreFileId)
                            fileRecordItems.add(
                                SyncDataHelper.getFileHandleRecord(
                                    "MediaTrashSynchronizer_restoreLocalData",
                                    FileHandleRecordHelper.HandleType.DATA_CALIBRATION,
                                    cloudData.localFile,
                                    cloudData.cloudId,
                                    0L,
                                    cloudData.mediaStoreFileId
                                )
                            )
                        }

                        // 更新云数据库中的 local_group_id
                        if (groupAlbumIdArray.containsKey(cloudData.localGroupId).not()) {
                            // checkRestoreAlbum runs once per distinct localGroupId; for example,
                            // three restored rows in group 5 cause one call, and all three
                            // MediaStore ids map to its result.
                            val checkRestoreAlbumId = AlbumUtils.checkRestoreAlbum(
                                context,
                                cloudData.localGroupId.toString(),
                                cloudData.localFile
                            )
                            groupAlbumIdArray[cloudData.localGroupId] = checkRestoreAlbumId
                            fileAlbumIdArray[cloudData.mediaStoreFileId] = checkRestoreAlbumId
                        } else {
                            // The group was cached on an earlier row, so the non-null assertion
                            // reads a stored value.
                            fileAlbumIdArray[cloudData.mediaStoreFileId] =
                                groupAlbumIdArray[cloudData.localGroupId]!!
                        }
                    } else {
                        // 云上有 & 本地在回收站 => 忽略
                        trashedMediaIdArray[data.mediaId] = data.mediaId
                    }
                }
            }
        }

        // Rows whose media is gone but which exist on the server keep the cloud row and only drop
        // the local link.
        if (needResetLocalDataMediaStoreIds.size > 0) {
            val where = "media_store_file_id IN (" +
                    TextUtils.join(",", needResetLocalDataMediaStoreIds) + ")"
            val data = ContentValues()
            data.putNull("localFile")
            // Setting the id to 0 makes the row fail the "media_store_file_id > 0" filter of the
            // deleted-row query, so it is not picked up again.
            data.put("media_store_file_id", 0)
            // The ids are read before the update clears media_store_file_id.
            val resetCloudIds = GoogleSyncDataUtils.queryCloudIdsBySelection(where)
            val updateCloudCount =
                GalleryUtils.safeUpdate(SyncDataHelper.cloudUri, data, where, null)
            DefaultLogger.fd(
                TAG,
                "handlerTrashRemove needResetLocalDataMediaStoreIds=$needResetLocalDataMediaStoreIds updateCloudCount=$updateCloudCount"
            )

            // Notified by cloud id because, after the update, the rows no longer carry a
            // MediaStore id to match on.
            DataNotifyHelper.notifyTrashByCloudIds(resetCloudIds, 1)
        }

        // Updated row by row because localFile and localGroupId differ for each id, so one bulk
        // update cannot carry them.
        if (needRestoreLocalDataMediaStoreIds.size > 0) {
            needRestoreLocalDataMediaStoreIds.forEach { mediaStoreId ->
                val updateData = ContentValues()
                // With localFlag 8 the row is neither in (11, -1, 2) nor 0, so the deleted-row
                // query stops matching it.
                updateData.put(
                    "localFlag",
                    8
                )
                // With no serverId the row has no server side, so serverStatus is cleared rather
                // than set.
                updateData.putNull("serverStatus")
                updateData.put(
                    "localFile",
                    fetchedMediaDataMap[mediaStoreId]?.filePath
                )
                // The id is a Long, so formatting it into the clause yields a plain number such as
                // "media_store_file_id = 42".
                val where: String = String.format("media_store_file_id = %s", mediaStoreId)
                // 更新本地组id -> 更新为恢复到的云数据库的真实组id
                if (fileAlbumIdArray.containsKey(mediaStoreId)) {
                    updateData.put(
                        "localGroupId",
                        fileAlbumIdArray[mediaStoreId]
                    )
                }
                GalleryUtils.safeUpdate(
                    SyncDataHelper.cloudUri,
                    updateData,
                    where,
                    null
                )
            }

            // Notifies all restored local-only rows in one call, after every row update has
            // finished.
            DataNotifyHelper.notifyTrashByMediaStoreIds(
                needRestoreLocalDataMediaStoreIds,
                3
            )
        }
        DefaultLogger.fd(
            TAG,
            "handlerTrashRemove needRestoreLocalDataMediaStoreIds=$needRestoreLocalDataMediaStoreIds"
        )

        // Rows that also exist on the server are restored in place and keep their server link.
        if (needRestoreCloudWithLocalMediaStoreIds.size > 0) {
            needRestoreCloudWithLocalMediaStoreIds.forEach { mediaStoreId ->
                val data = ContentValues()
                data.put(
                    "localFlag",
                    0
                ) //垃圾桶恢复时，修改 localFlag = 0
                // localFlag 0 together with serverStatus "custom" is the combination the
                // deleted-row query excludes, so the row leaves the trash set.
                data.put(
                    "serverStatus",
                    "custom"
                )
                data.put(
                    "localFile",
                    fetchedMediaDataMap[mediaStoreId]?.filePath
                )
                // 更新本地组id -> 更新为恢复到的云数据库的真实组id
                if (fileAlbumIdArray.containsKey(mediaStoreId)) {
                    data.put(
                        "localGroupId",
                        fileAlbumIdArray[mediaStoreId]
                    )
                }
                val where = String.format("media_store_file_id = %s", mediaStoreId)
                GalleryUtils.safeUpdate(SyncDataHelper.cloudUri, data, where, null)
            }

            DataNotifyHelper.notifyTrashByMediaStoreIds(
                needRestoreCloudWithLocalMediaStoreIds, 3
            )
        }

        DefaultLogger.fd(
            TAG,
            "handlerTrashRemove needRestoreCloudWithLocalMediaStoreIds=$needRestoreCloudWithLocalMediaStoreIds"
        )

        if (needRemoveMediaStoreIds.size > 0) {
            val where = String.format("media_store_file_id = %s", needRemoveMediaStoreIds)
            // Rows never uploaded (no serverId) and no longer present locally have nothing left to
            // keep, so they are deleted in a single IN statement.
            GalleryUtils.safeDelete(
                SyncDataHelper.cloudUri,
                "media_store_file_id IN (" + TextUtils.join(
                    ",",
                    needRemoveMediaStoreIds
                ) + ")",
                null
            )

            // Notified by MediaStore id; the notification follows the delete, so the rows are
            // already gone when it fires.
            DataNotifyHelper.notifyTrashByMediaStoreIds(
                needRemoveMediaStoreIds, 2
            )
        }

        DefaultLogger.fd(
            TAG,
            "handlerTrashRemove needRemoveMediaStoreIds=$needRemoveMediaStoreIds"
        )

        // 这里把在回收中的本地数据从mMediaTrashedData移除，然后后续不对在回收中的数据进行同步
        mMediaTrashedData.removeIf {
            // Media that is still trashed locally and already has a deleted cloud row needs no
            // change, so it is dropped before the add pass sees it.
            trashedMediaIdArray.containsKey(it.mediaId)
        }

        // All file-handle records are inserted in one batch after every database change in this
        // pass.
        SyncDataHelper.insertFileHandleRecord(fileRecordItems)
    }

    /**
     * Collects cloud rows linked to local media that are in a deleted-like state, reading them
     * page by page ordered by _id.
     */
    fun getLocalDeletedDataFromCloudTable(): Set<CloudData> {
        val startTime = System.currentTimeMillis()
        val results: MutableSet<CloudData> = hashSetOf()
        val uri: Uri = GalleryCloudUtils.CLOUD_URI
        // 查询关联本地媒体且本地标记为删除相关状态, 或服务端状态既非 custom 也非 recovery 的数据
        val where = (String.format(
            "%s > 0 AND (localFlag IN (11, -1, 2) OR (localFlag=0 AND (serverStatus<>'custom' AND serverStatus <> 'recovery')))",
            "media_store_file_id"
        ))

        var cursor: Cursor? = null
        // Starting at -1 makes the first page include every row with _id of 0 or more.
        var lastId = -1L
        var tempId = -1L
        try {
            // 按 _id 分页查询, 每页 3000 条
            do {
                // Keyset paging: each page asks for rows with _id above the last id seen, so rows
                // are neither skipped nor repeated as pages advance.
                cursor = context.contentResolver.query(
                    uri.buildUpon()
                        .appendQueryParameter("limit", "3000").build(),
                    FIND_CLOUD_PROJECTION,
                    " ($where) AND _id > $lastId",
                    null,
                    " _id ASC"
                )
                if (cursor?.moveToFirst() == true) {
                    do {
                        tempId = cursor.getLong(0)
                        results.add(
                            CloudData(
                                cursor.getLong(0),
                                cursor.getLong(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getLong(4)
                            )
                        )
                        // Rows arrive in ascending _id order, so lastId ends each page at that
                        // page's largest _id.
                        lastId = lastId.coerceAtLeast(tempId)
                    } while (cursor.moveToNext())
                }
                // A full page means more rows may follow. For example, 6500 rows give pages of
                // 3000, 3000 and 500; exactly 6000 rows need a third query that returns 0 rows and
                // ends the loop.
                val fetchedCount = cursor?.count ?: 0
                // Each page's cursor is closed before the next query; the finally block closes the
                // last one again.
                BaseMiscUtil.closeSilently(cursor)
            } while (fetchedCount >= 3000)
            DefaultLogger.fd(
                TAG,
                "getLocalDeletedDataFromCloudTable => size:[%s] cost [%s] ms",
                results.size,
                System.currentTimeMillis() - startTime
            )
        } catch (ig: Exception) {
            DefaultLogger.d(TAG, ig)
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        return results
    }

    /**
     * 处理移入回收的操作
     */
    fun handleTrashAddWithLocal(trashedList: List<MediaData>?) {
        // Holds the cloud row ids (not MediaStore ids) of rows moved into the trash, which are
        // then used for the widget refresh.
        val trashedMediaIds = mutableListOf<Long>()
        trashedList?.let { mediaList ->
            mediaList.forEach { mediaData ->
                if (mediaData.isTrashed == 1) {
                    // Finds the cloud row already linked to this MediaStore id, if any.
                    var item: DBImage? =
                        CloudUtils.getItemByMediaStoreFileId(
                            context,
                            mediaData.mediaId.toString()
                        )

                    if (item == null) {
                        // 云数据库中无记录, 保存到云数据库
                        val result = saveToCloud(mediaData)
                        result?.let { save ->
                            DefaultLogger.d(
                                TAG,
                                "saveResult " + save.result?.name + "--" + save.reasonCode
                            )
                            // The file deletion is recorded only when the save succeeded; other
                            // results are just logged.
                            if (save.result == ScanResult.Result.SUCCESS) {
                                FileHandleRecordHelper.recordFileDelete(
                                    mediaData.filePath,
                                    TAG, 0L, 0L, mediaData.mediaId
                                )
                            }
                        }
                    } else if (item.localFlag != 2 && item.serverStatus != "deleted") {
                        // 尚未标记为待上传且服务端未删除
                        val handleData = item
                        updateCloudDataStatus(
                            item.id.toString(),
                            mediaData.filePath,
                            mediaData.dateExpires
                        )
                        trashedMediaIds.add((handleData.id.toLong()))
                    }
                }
            }
        }
        // Newly inserted rows are not in this list, so only updated existing rows trigger a widget
        // refresh.
        if (BaseMiscUtil.isValid(trashedMediaIds)) {
            GalleryWidgetUtils.checkRefreshCustomWidgetByMediaIdList(trashedMediaIds)
        }
    }

    /**
     * Save to cloud database scanResult
     */
    fun saveToCloud(mediaData: MediaData?): ScanResult? {
        // A null input returns null without touching the database.
        if (mediaData != null) {
            DefaultLogger.d(
                TAG,
                "saveToCloud,path = " + mediaData.filePath + " MediaStoreFileId = " + mediaData.mediaId
            )
            val file = File(mediaData.filePath)
            val parentFile = file.parentFile
            // Stays -1 when the parent directory is missing or absent.
            var albumId = -1L
            if (parentFile != null && parentFile.exists()) {
                albumId =
                    AlbumDataHelper.queryAlbumIdByAlbumName(
                        GalleryApp.sGetAndroidContext(),
                        parentFile.name
                    )
            }

            // 文件名使用 title 加原文件扩展名
            val names = mediaData.filePath.split(".")
            // The extension is the last dot-separated segment of the path. For example, path
            // "/a/b/IMG_1.jpg" with title "Beach" gives "Beach.jpg". A path with no dot yields the
            // whole path as its only segment.
            val fileName = mediaData.title + "." + names[names.size - 1]

            // trashTime and dateExpires are scaled by 1000 to milliseconds, while mixedDateTime is
            // passed unscaled. localFlag 2 matches the value written by updateCloudDataStatus for
            // existing rows.
            val saveParams: SaveParams =
                SaveParams.Builder().setSaveFile(file)
                    .setSpecifiedModifiedTime(mediaData.trashTime * 1000)
                    .setSpecifiedTakenTime(mediaData.mixedDateTime).setBulkNotify(true)
                    .setMediaStoreFileId(mediaData.mediaId).setLocalFlag(2)
                    .setAlbumId(albumId)
                    .setFileName(fileName)
                    .setDateExpires(mediaData.dateExpires * 1000)
                    .setMimeType(mediaData.mimeType)
                    .setCredible(true)
                    .build()
            // Returns the scan result so the caller can decide whether to record the file
            // deletion.
            return SaveToCloudUtil.saveToCloudDB(GalleryApp.sGetAndroidContext(), saveParams)
        }
        return null
    }

    /**
     * 将云数据库中的记录更新为 localFlag = 2 并写入过期时间
     */
    fun updateCloudDataStatus(cloudId: String, imagePath: String, dateExpires: Long) {
        val data = ContentValues()
        data.put("localFlag", 2)
        data.put("localFile", imagePath)
        // dateExpires is scaled from seconds to milliseconds, e.g. 1700000000 becomes
        // 1700000000000.
        data.put("expire_time", dateExpires * 1000)
        CloudUtils.updateCloudItemByCloudId(cloudId, data)
        // Notifies trash listeners for this one cloud id.
        DataNotifyHelper.notifyTrashByCloudIds(arrayListOf(cloudId), 0)
        // cloudId must be numeric, since toLong throws NumberFormatException otherwise; the caller
        // passes the row's own id as a string.
        FileHandleRecordHelper.recordFileDelete(
            imagePath,
            "MediaTrashSynchronizer_updateCloudDataStatus",
            cloudId.toLong(), 0L, 0L
        )
    }
}
