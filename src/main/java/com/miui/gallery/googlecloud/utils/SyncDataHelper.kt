/*
 * Reconciles Google Photos cloud media rows, read from a cursor, with the gallery's local cloud
 * table, and collects the pending favorite, delete and purge changes to push back.
 * handleSingleItem is the per-row entry point: rows still marked as trashed or not deleted in the
 * cloud go to handleCloudDataWithLocal when they list MediaStore ids, and to
 * handleDataWithOutLocal otherwise. Both paths build ContentValues through getCloudCommonsValues
 * and write through processor chains, then apply the cloud favorite flag. The three row-writing
 * methods are @Synchronized on this object, so their inserts and updates run one at a time.
 */
package com.miui.gallery.googlecloud.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.google.android.libraries.photos.sdk.backup.common.GooglePhotosMetadataStates.CloudTrashStatus
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.data.DBImage
import com.miui.gallery.googlecloud.operate.dataprocessor.BaseDataProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.FavoriteDataProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.InsertCloudTableProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.NewCloudDataProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.PurgedDataProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.RestoreDataProcessor
import com.miui.gallery.googlecloud.operate.dataprocessor.UpdateCloudTableProcessor
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.MediaStoreUtils
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.Utils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.concurrent.ThreadManager
import java.io.File

/**
 * Stateless helper; the only fields are the log tag, the restore album path and the cloud URI
 * getter, so callers may invoke methods in any order.
 */
object SyncDataHelper {

    private const val TAG = "GlobalSync--SyncDataHelper"

    /**
     * Relative path DCIM/Restored; getAlbumId resolves it under primary storage as the album for
     * cloud-only items.
     */
    val RESTORED = Environment.DIRECTORY_DCIM + File.separator + "Restored"

    /**
     * cloudIds and mediaIds come from the first and second halves of the pair returned by the
     * purge query, kept as parallel arrays.
     */
    data class PurgeResult(val cloudIds: Array<Long>?, val mediaIds: Array<String>?)

    /**
     * Looks for local cloud rows whose editedColumns contains the favorite marker element, meaning
     * a favorite change is pending. It returns null when there is no such row or the Favorites
     * query fails. Otherwise it returns an array holding at most one google media id: the first
     * row's id if its favorite state matches isFavorite, else an empty array.
     */
    fun getNeedSyncFavoriteIds(isFavorite: Boolean): Array<String>? {
        val needMoveDataList = mutableListOf<String>()
        /**
         * Builds a LIKE filter so the marker matches anywhere inside the editedColumns string;
         * handleSyncedFavoriteData later strips this same element once the change is synced.
         */
        val editedColumnsContain = "editedColumns" + " LIKE " + "'%" + GalleryCloudUtils.transformToEditedColumnsElement(-1) + "%'"
        val queryResult = CloudUtils.getItemsBy(GalleryApp.sGetAndroidContext(), editedColumnsContain)
        queryResult?.let {
            for (item in queryResult) {
                // The row counts as a favorite when the Favorites table has at least one entry
                // with this cloud_id.
                val inBucket = when (val queryInBucket = GalleryUtils.safeQuery(GalleryContract.Favorites.URI, arrayOf("_id"), "cloud_id = ?", arrayOf(item.id.toString()), null) {
                    return@safeQuery it != null && it.count > 0
                }) {
                    // A null from safeQuery means the query itself gave no answer, and the whole
                    // method then returns null rather than guessing.
                    null -> return null
                    else -> queryInBucket
                }
                // Example: with isFavorite true, a row found in Favorites is returned; with
                // isFavorite false, only a row absent from Favorites is returned.
                if (isFavorite && inBucket) {
                    needMoveDataList.add(item.googleMediaId)
                } else if (!isFavorite && !inBucket) {
                    needMoveDataList.add(item.googleMediaId)
                }
                // 仅处理第一条记录即返回
                return needMoveDataList.toTypedArray()
            }
        }
        return null
    }

    /**
     * Widens the element type to nullable String so the result fits callers expecting
     * Array<String?>; null passes through when the query returns null.
     */
    fun getNeedSyncDeleteIds(): Array<String?>? {
        return CloudUtils.queryDeletedGoogleMediaIdsForNeedPush()?.toTypedArray<String?>()
    }

    fun getNeedSyncPurgedIds(): PurgeResult? {
        val result = CloudUtils.queryPurgedGoogleMediaIdsForNeedPush()
        if (result != null) {
            // Pair.first becomes the cloud ids and Pair.second the google media ids.
            return PurgeResult(result.first.toTypedArray<Long>(), result.second.toTypedArray<String>())
        }
        return null
    }

    /**
     * Handles a cloud row that already lists local MediaStore ids. It matches local DB rows by
     * those ids, or by cloud key when one exists. Rows matched only by key, with no usable
     * MediaStore id, are deleted as dirty. Any ids still unmatched are resolved through MediaStore
     * file paths, which are queued for scanning and then looked up by localFile. Each matched row
     * is then updated and finally gets the cloud favorite state.
     */
    fun handleCloudDataWithLocal(cursor: Cursor, context: Context) {

        val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
        var mediaStoreIds = cursor.getString(cursor.getColumnIndex("media_store_ids"))
        val cloudImageIsFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"))
        val cloudImageMimeType = cursor.getString(cursor.getColumnIndex("mime_type"))

        // Example: "12, 15" becomes ["12", "15"]; the list is mutable so matched ids can be
        // removed below.
        val mediaStoreIdList = mediaStoreIds.split(",").map { it.trim() }.toMutableList()
        var needUpdateDataList: MutableList<DBImage>? = mutableListOf()
        val needMoveDataList = mutableListOf<String>()

        // Without a cloud key, only exact MediaStore id matches are used and nothing is treated as
        // dirty.
        if (StringUtils.isEmpty(googleCloudKey)) {
            needUpdateDataList = getImageItemsByMediaStoreIds(context, mediaStoreIdList)
            DefaultLogger.d(TAG, "handleCloudDataWithLocal on cloudKey null -> needUpdateDataList cloudId[" + (needUpdateDataList?.let { values -> values.joinToString(",") { it.id } } ?: "null") + "]")
        } else {
            // The query returns rows with any listed MediaStore id, plus rows with this cloud key
            // that have no MediaStore id or one that is zero or less.
            val queryList = getImageItemsByMediaStoreIdsOrGoogleCloudKey(context, mediaStoreIdList, googleCloudKey)
            if (queryList?.isNotEmpty() == true) {
                DefaultLogger.d(TAG, "handleCloudDataWithLocal on cloudKey validate -> getDbImageList size[%s]", queryList.size)
                queryList.forEach {
                    // A null, zero or negative MediaStore id marks a row that matched only by
                    // cloud key; it is collected for deletion in handleDirtyCloudData.
                    if (it.mediaStoreFileId == null || it.mediaStoreFileId.toLong() <= 0) {
                        needMoveDataList.add(it.id)
                    } else {
                        needUpdateDataList?.add(it)
                    }
                }
            }
        }
        if (needUpdateDataList == null) {
            needUpdateDataList = mutableListOf()
        }
        // 未匹配全部 MediaStore ID 时，扫描剩余文件并按路径补充查询
        if (needUpdateDataList.isNullOrEmpty() || needUpdateDataList.size < mediaStoreIdList.size) {
            // Leaves only the unmatched ids. Example: ids ["12", "15", "20"] with a row matched on
            // 12 leaves ["15", "20"] for the path lookup.
            needUpdateDataList?.forEach {
                mediaStoreIdList.remove(it.mediaStoreFileId)
            }
            DefaultLogger.d(TAG, "mediaStoreIds=$mediaStoreIdList")
            val filePathList = MediaStoreUtils.getFilePathMediaStoreIds(mediaStoreIdList, cloudImageMimeType)
            // When MediaStore yields no paths, the method returns here, so the dirty deletion and
            // favorite update below do not run for this row.
            if (!BaseMiscUtil.isValid(filePathList)) {
                DefaultLogger.w(TAG, "filePaths is null")
                return
            }
            if (filePathList != null) {
                for (filePath in filePathList) {
                    DefaultLogger.d(TAG, "handleCloudDataWithLocal -> request scanFile[%s]", filePath)
                    // Each path is submitted to the scanner before the localFile lookup below.
                    ScannerEngine.getInstance().scanFile(context, filePath, 28)
                }
            }
            // Rows found by path are appended to the MediaStore-id matches, and every row in the
            // combined list is updated below.
            val needUpdateDataListFilePathList = getImageItemsByFilePaths(context, filePathList)
            needUpdateDataListFilePathList?.let {
                needUpdateDataList?.addAll(it)
            }
        }

        // 更新有本地媒体文件的云数据
        val needHandlerIds: MutableList<String> = mutableListOf()
        needUpdateDataList?.forEach { dbImage ->
            needHandlerIds.add(dbImage.id)
            updateDataWithLocalFile(dbImage, cursor)
        }

        // Dirty rows are deleted even when nothing was updated; favorites are applied only to
        // updated rows.
        handleDirtyCloudData(needMoveDataList)
        if (needHandlerIds.size > 0) {
            handlerFavoriteData(cloudImageIsFavorite, needHandlerIds)
        }
    }

    /**
     * Per-row entry point. A null cursor is ignored, and rows whose cloud trash status is
     * PERMANENTLY_DELETED are skipped. Any exception is caught and logged, so a bad row does not
     * reach the caller.
     */
    fun handleSingleItem(context: Context, cursor: Cursor?) {
        if (cursor == null) {
            return
        }

        try {
            if (isCloudImageDeleting(cursor)) {
                DefaultLogger.fd(TAG, "mediaId=" + cursor.getString(cursor.getColumnIndex("media_id")) + " is deleting ,not handle");
                return
            }
            val mediaStoreIds = cursor.getString(cursor.getColumnIndex("media_store_ids"))

            val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
            val googleMediaId = cursor.getString(cursor.getColumnIndex("media_id"))
            DefaultLogger.fd(
                TAG,
                (
                    "handleSingleItem -> displayName[" + cursor.getString(cursor.getColumnIndex("display_name")) + "]" +
                        ", googleCloudKey[" + googleCloudKey + "]" +
                        ", googleMediaId[" + googleMediaId + "]" +
                        ", mediaStoreId[" + mediaStoreIds + "]" +
                        ", size[" + cursor.getLong(cursor.getColumnIndex("file_size_bytes")) + "]"
                    )
            )
            // Empty or null media_store_ids means the cloud item has no known local file.
            if (TextUtils.isEmpty(mediaStoreIds)) {
                handleDataWithOutLocal(cursor, context)
            } else {
                handleCloudDataWithLocal(cursor, context)
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "handleSingleItem error", e)
        }
    }

    /**
     * Inserts a new cloud-only row when no local row has this cloud key. Otherwise it updates the
     * existing row and applies the favorite flag; on insert, handleNewCloudData applies the
     * favorite itself.
     */
    fun handleDataWithOutLocal(cursor: Cursor, context: Context) {
        val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
        val mediaId = cursor.getString(cursor.getColumnIndex("media_id"))
        val cloudImageIsFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"))

        // A null or empty cloud key is passed straight to the lookup, and a null result leads to
        // an insert.
        val item = getImageItemByCloudKey(context, googleCloudKey)
        if (item == null) {
            handleNewCloudData(context, cursor, null)
            DefaultLogger.d(TAG, "handleDataWithOutLocal -> insert into cloud for googleMediaId[%s], googleCloudKey[%s]", mediaId, googleCloudKey)
        } else {
            updateDataWithOutLocalFile(item, cursor, context)
            DefaultLogger.d(TAG, "handleDataWithOutLocal -> update cloud[%s] for googleMediaId[%s], googleCloudKey[%s]", item.id, mediaId, googleCloudKey)
            handlerFavoriteData(cloudImageIsFavorite, arrayListOf(item.id))
        }
    }

    /**
     * Builds the full column set for a cloud-only row on top of the common values. The row goes
     * into the Restored album with localFlag 0, and serverStatus is "deleted" when trashed in the
     * cloud, else "custom".
     */
    fun getCloudValuesWithOutLocal(context: Context, cursor: Cursor): ContentValues {
        val values = getCloudCommonsValues(cursor)

        values.put("fileName", cursor.getString(cursor.getColumnIndex("display_name")))
        // A null file_size_bytes is stored as SQL NULL rather than 0.
        values.put("size", if (cursor.isNull(cursor.getColumnIndex("file_size_bytes"))) (null) else cursor.getLong(cursor.getColumnIndex("file_size_bytes")))
        values.put("dateTaken", cursor.getLong(cursor.getColumnIndex("date_taken_ms")))
        values.put("mimeType", cursor.getString(cursor.getColumnIndex("mime_type")))
        // Looks up or creates the Restored album; a failed lookup stores -1.
        values.put("localGroupId", getAlbumId(context, RESTORED))
        values.put("localFlag", 0)

        val serverStatus = if (isCloudImageTrashed(cursor)) "deleted" else "custom"
        values.put("serverStatus", serverStatus)
        if (isCloudImageTrashed(cursor)) {
            // delete_time is set only for trashed items, from the cloud trash timestamp.
            values.put("delete_time", cursor.getLong(cursor.getColumnIndex("cloud_trash_timestamp")))
        }
        // Converts milliseconds to whole seconds, treating null as 0. Example: 4500 ms becomes 4
        // by integer division.
        values.put("duration", (if (cursor.isNull(cursor.getColumnIndex("duration_ms"))) 0L else cursor.getLong(cursor.getColumnIndex("duration_ms"))) / 1000)
        // Cloud width and height are stored in the exif width and length columns.
        values.put("exifImageWidth", cursor.getLong(cursor.getColumnIndex("width")))
        values.put("exifImageLength", cursor.getLong(cursor.getColumnIndex("height")))
        values.put("sha1", System.currentTimeMillis())

        return values
    }

    /**
     * Deletes the given local cloud rows by _id, then logs a HANDLE_DIRTY file-handle record for
     * each. A null or empty list does nothing. Ids are joined unquoted into the IN clause and
     * parsed with toLong, so each must be a numeric row id.
     */
    fun handleDirtyCloudData(needMoveDataList: List<String>?) {
        if (!BaseMiscUtil.isValid(needMoveDataList)) {
            return
        }
        if (needMoveDataList != null) {
            val whereClause = String.format("_id IN (%s)", TextUtils.join(",", needMoveDataList))
            DefaultLogger.d(TAG, "handleDirtyCloudData safeDelete=" + GalleryUtils.safeDelete(cloudUri, whereClause, null) + " needMoveDataList=" + needMoveDataList)
        }

        val fileHandleRecordList = mutableListOf<FileHandleRecord>()
        needMoveDataList?.forEach {
            // Records carry an empty path and zero trash and MediaStore ids; only the cloud id
            // identifies the row.
            fileHandleRecordList.add(getFileHandleRecord(TAG, FileHandleRecordHelper.HandleType.HANDLE_DIRTY, "", it.toLong(), 0, 0))
        }
        // The records are inserted on a background thread, so this returns before they are stored.
        insertFileHandleRecord(fileHandleRecordList)
    }

    /**
     * Hands the cloud favorite value (the cursor's is_favorite int) and the target cloud row ids
     * to a FavoriteDataProcessor, tagged with this helper's TAG.
     */
    fun handlerFavoriteData(cloudImageIsFavorite: Int, cloudIds: List<String>) {
        val feedBackProcessor = FavoriteDataProcessor()
        feedBackProcessor.setCloudId(cloudIds)
        feedBackProcessor.setSourceTag(TAG)
        feedBackProcessor.process(cloudImageIsFavorite)
    }

    /**
     * Inserts a cloud-only row through the InsertCloudTableProcessor then NewCloudDataProcessor
     * chain, optionally linking it to a MediaStore file. It then applies the favorite flag to the
     * new row. A null cursor or a null cloud id from the insert ends the call without a favorite
     * update.
     */
    @Synchronized
    fun handleNewCloudData(context: Context, cursor: Cursor?, mediaStoreFileId: String?) {

        if (cursor == null) {
            return
        }
        val cloudImageIsFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"))

        val values = getCloudValuesWithOutLocal(context, cursor)
        // The MediaStore link is added only when a non-empty id is given; handleDataWithOutLocal
        // passes null.
        if (!StringUtils.isEmpty(mediaStoreFileId)) {
            values.put("media_store_file_id", mediaStoreFileId)
        }
        DefaultLogger.d(TAG, "Insert new Cloud data displayName=" + cursor.getString(cursor.getColumnIndex("display_name")) + "  mediaStoreId=" + mediaStoreFileId)
        val insertProcessor = InsertCloudTableProcessor()
        insertProcessor.setNextProcessor(NewCloudDataProcessor())
        val cloudId = insertProcessor.process(values)

        if (null == cloudId) {
            DefaultLogger.e(TAG, "insert Cloud Processor fail,cloudId is null")
            return
        }

        handlerFavoriteData(cloudImageIsFavorite, arrayListOf(cloudId))
    }

    /**
     * Updates an existing row that has no local file, choosing status columns from its current
     * localFlag and serverStatus and from the cloud trash state. When a deleted or recovery row is
     * no longer trashed in the cloud, RestoreDataProcessor is chained after the table update.
     */
    @Synchronized
    fun updateDataWithOutLocalFile(item: DBImage, cursor: Cursor, context: Context) {

        val isCloudImageTrashed = isCloudImageTrashed(cursor)

        val restoreEntityProcessor: BaseDataProcessor<String, Boolean> = RestoreDataProcessor()
        restoreEntityProcessor.setSourceTag(TAG)

        val nextProcessor = UpdateCloudTableProcessor()
        nextProcessor.setSourceTag(TAG)

        var values = getCloudCommonsValues(cursor)

        // Overrides the plain media id from getCloudCommonsValues with media_id_rowId. Example:
        // media id "m1" on row 7 gives "m1_7".
        if (!StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("cloud_key")))) {
            values.put("serverId", cursor.getString(cursor.getColumnIndex("media_id")) + "_" + item.id)
        }

        // A locally deleted row that is trashed in the cloud becomes a synced deleted row.
        if (item.localFlag == 2 && isCloudImageTrashed) {
            values.put("localFlag", 0)
            values.put("serverStatus", "deleted")
        }

        // A deleted row that is no longer trashed in the cloud is restored. Its album may change
        // to the one chosen by AlbumUtils.checkRestoreAlbum.
        if (item.localFlag == 0 && TextUtils.equals(item.serverStatus, "deleted") && !isCloudImageTrashed) {
            values.put("serverStatus", "custom")
            val findCloudAlbumId = AlbumUtils.checkRestoreAlbum(context, item.localGroupId, item.localFile)
            if (findCloudAlbumId != item.localGroupId.toLong()) {
                values.put("localGroupId", findCloudAlbumId)
            }
            nextProcessor.setNextProcessor(restoreEntityProcessor)
        }

        // A recovery row that is no longer trashed in the cloud is also set to custom and
        // restored, without the album check.
        if (item.localFlag == 0 && TextUtils.equals(item.serverStatus, "recovery") && !isCloudImageTrashed) {
            values.put("serverStatus", "custom")
            nextProcessor.setNextProcessor(restoreEntityProcessor)
        }

        // Rows not locally deleted whose status is empty or custom simply mirror the cloud trash
        // state. These conditions test the row's stored status, not values already set above, so
        // they do not overlap the two restore cases.
        if (item.localFlag != 2 && (StringUtils.isEmpty(item.serverStatus) || item.serverStatus == "custom")) {
            values.put("localFlag", 0)
            val serverStatus = if (isCloudImageTrashed(cursor)) "deleted" else "custom"
            values.put("serverStatus", serverStatus)

            if (isCloudImageTrashed(cursor)) {
                values.put("delete_time", cursor.getString(cursor.getColumnIndex("cloud_trash_timestamp")))
            }
        }
        // Only the update processor is run directly; the restore processor runs only when it was
        // chained above.
        nextProcessor.setContentValues(values)
        nextProcessor.process(item.id)

        logInfo("updateDataWithOutLocalFile", cursor)
    }

    /**
     * Writes one line with the cursor's identity, trash timestamp, favorite flag and computed
     * trash state to the file log.
     */
    fun logInfo(message: String, cursor: Cursor) {
        val isCloudImageTrashed = isCloudImageTrashed(cursor)
        val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
        val displayName = cursor.getString(cursor.getColumnIndex("display_name"))
        var mediaStoreIds = cursor.getString(cursor.getColumnIndex("media_store_ids"))

        DefaultLogger.fd(
            TAG,
            (
                message +
                    " displayName=" + displayName +
                    " mediaId=" + cursor.getString(cursor.getColumnIndex("media_id")) +
                    "  mediaStoreIds=" + mediaStoreIds +
                    " googleCloudKey =" + googleCloudKey +
                    " deletetime = " + cursor.getLong(cursor.getColumnIndex("cloud_trash_timestamp")) +
                    " isFavoriate = " + cursor.getInt(cursor.getColumnIndex("is_favorite")) +
                    " inTrash = " + isCloudImageTrashed
                )
        )
    }

    /**
     * Updates a row that has a local file. It fills a missing MediaStore id, and sets localFlag
     * and serverStatus from the cloud key and the row's deleted state. It then applies the cloud
     * trash and recovery rules in that order, so later steps override earlier ones.
     */
    @Synchronized
    fun updateDataWithLocalFile(item: DBImage, cursor: Cursor) {
        val values = getCloudCommonsValues(cursor)

        // Only an empty or "0" MediaStore id is filled; a lookup result of -1 means not found and
        // leaves the column alone.
        if (StringUtils.isEmpty(item.mediaStoreFileId) || StringUtils.equalsIgnoreCase("0", item.mediaStoreFileId)) {
            val mediaStoreId = MediaStoreUtils.getMediaStoreId(item.localFile)
            if (mediaStoreId.toInt() != -1) {
                values.put("media_store_file_id", mediaStoreId)
            }
        }

        val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
        // Same media_id_rowId form as in updateDataWithOutLocalFile, replacing the plain media id.
        if (!StringUtils.isEmpty(googleCloudKey)) {
            values.put("serverId", cursor.getString(cursor.getColumnIndex("media_id")) + "_" + item.id)
        }

        // With a cloud key, a syncable row follows the cloud trash state. Without one, a syncable
        // row gets localFlag 8 and a deleted row gets localFlag 2, both with null status.
        // isNeedSyncStatus and isDBImageDeleted exclude each other for these rows, so at most one
        // of those two applies.
        if (!StringUtils.isEmpty(googleCloudKey) && isNeedSyncStatus(item)) {
            values.put("localFlag", 0)
            values.put("serverStatus", if (isCloudImageTrashed(cursor)) "deleted" else "custom")
        } else if (StringUtils.isEmpty(googleCloudKey) && isNeedSyncStatus(item)) {
            values.put("localFlag", 8)
            values.putNull("serverStatus")
        }

        if (StringUtils.isEmpty(googleCloudKey) && isDBImageDeleted(item)) {
            values.put("localFlag", 2)
            values.putNull("serverStatus")
        }

        // This runs after the cloud-key checks above, so a locally deleted item that is trashed in
        // the cloud ends as localFlag 0 / "deleted", even if it was just set to localFlag 2. An
        // existing positive delete_time is kept. Other cloud-trashed rows only get delete_time here.
        if (item.localFlag == 2 && isCloudImageTrashed(cursor)) {
            if (item.deleteTime <= 0) {
                values.put("delete_time", cursor.getLong(cursor.getColumnIndex("cloud_trash_timestamp")))
            }
            values.put("localFlag", 0)
            values.put("serverStatus", "deleted")
        } else if (isCloudImageTrashed(cursor)) {
            values.put("delete_time", cursor.getLong(cursor.getColumnIndex("cloud_trash_timestamp")))
        }

        // A recovery row that the cloud no longer trashes is reset to custom with both delete_time
        // and expire_time cleared; this runs last and overrides earlier values.
        if ("recovery" == item.serverStatus && !isCloudImageTrashed(cursor)) {
            values.put("delete_time", 0)
            values.put("expire_time", 0)
            values.put("localFlag", 0)
            values.put("serverStatus", "custom")
        }

        val updateProcessor = UpdateCloudTableProcessor()
        updateProcessor.setSourceTag(TAG)
        updateProcessor.setContentValues(values)
        updateProcessor.process(item.id)
        logInfo("updateDataWithLocalFile", cursor)
    }

    /**
     * False for rows locally deleted (localFlag 2) or in the deleted, recovery or toBePurged
     * server states; those are left for the trash and recovery rules.
     */
    fun isNeedSyncStatus(item: DBImage): Boolean {
        return !(
            item.localFlag == 2 ||
                "deleted" == item.serverStatus ||
                "recovery" == item.serverStatus ||
                "toBePurged" == item.serverStatus
            )
    }

    /**
     * True for localFlag 2 or serverStatus "deleted"; unlike isNeedSyncStatus it ignores recovery
     * and toBePurged.
     */
    fun isDBImageDeleted(item: DBImage): Boolean {
        return item.localFlag == 2 || "deleted" == item.serverStatus
    }

    /**
     * Compares the integer cloud_trash_status column with the TRASHED enum value.
     */
    fun isCloudImageTrashed(cursor: Cursor): Boolean {
        return cursor.getInt(cursor.getColumnIndex("cloud_trash_status")) == CloudTrashStatus.TRASHED.value()
    }

    /**
     * PERMANENTLY_DELETED rows are treated as still being deleted and are skipped by
     * handleSingleItem.
     */
    fun isCloudImageDeleting(cursor: Cursor): Boolean {
        return cursor.getInt(cursor.getColumnIndex("cloud_trash_status")) == CloudTrashStatus.PERMANENTLY_DELETED.value()
    }

    /**
     * Builds the columns shared by every insert and update: cloud key, google media id and backup
     * state, plus serverId and serverType when a cloud key exists.
     */
    fun getCloudCommonsValues(cursor: Cursor): ContentValues {
        val values = ContentValues()
        val googleCloudKey = cursor.getString(cursor.getColumnIndex("cloud_key"))
        // Put first, then replaced by NULL below when empty, so an empty-string key is stored as
        // NULL.
        values.put("google_cloud_key", googleCloudKey)
        if (!StringUtils.isEmpty(googleCloudKey)) {
            values.put("serverId", cursor.getString(cursor.getColumnIndex("media_id")))
            values.put("serverType", CloudUtils.getServerTypeFromMineType(cursor.getString(cursor.getColumnIndex("mime_type"))))
        } else {
            // Without a cloud key, serverId and serverStatus are cleared; callers may set
            // serverStatus again afterwards.
            values.putNull("serverId")
            values.putNull("google_cloud_key")
            values.putNull("serverStatus")
        }

        values.put("google_media_id", cursor.getString(cursor.getColumnIndex("media_id")))
        values.put("google_backup_state", cursor.getString(cursor.getColumnIndex("backup_state")))
        return values
    }

    /**
     * Resolves a path relative to primary storage to an album id, creating the album if needed;
     * returns -1 when no entry comes back.
     */
    fun getAlbumId(context: Context, id: String): Long {
        val entry = MediaScannerHelper.queryOrInsertAlbum(context, StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), id))
        return entry?.mId ?: -1
    }

    fun getImageItemByCloudKey(context: Context, cloudKey: String?): DBImage? {
        return CloudUtils.getItemByGoogleCloudKey(context, cloudKey)
    }

    /**
     * Returns null when the id list is null, otherwise local rows whose MediaStore id is in the
     * list.
     */
    fun getImageItemsByMediaStoreIds(context: Context, mediaIds: List<String>?): MutableList<DBImage>? {
        var needSyncDBImages: MutableList<DBImage>? = null

        if (mediaIds != null) {
            // Ids are quoted as SQL string literals. Example: ["12", "15"] gives
            // media_store_file_id IN ('12','15').
            val mediaStoreFileIdSelection = "media_store_file_id" + " IN (" + toSqlLiteralList(mediaIds) + ")"
            needSyncDBImages = CloudUtils.getItemsBy(context, mediaStoreFileIdSelection)
        }
        return needSyncDBImages
    }

    fun getImageItemsByFilePaths(context: Context, paths: List<String>?): MutableList<DBImage>? {
        var needSyncDBImages: MutableList<DBImage>? = null

        if (paths != null) {
            val pathUris = toSqlLiteralList(paths)
            val pathSelection = "localFile" + " IN (" + pathUris + ")"
            needSyncDBImages = CloudUtils.getItemsBy(context, pathSelection)
        }
        return needSyncDBImages
    }

    /**
     * Returns null when the cloud key is empty or the id list is null. Example: ids ["12"] and key
     * "k" select media_store_file_id IN ( '12' ) OR ( google_cloud_key = 'k' AND (
     * media_store_file_id IS NULL OR media_store_file_id <= 0 ) ).
     */
    fun getImageItemsByMediaStoreIdsOrGoogleCloudKey(context: Context, mediaStoreIds: List<String>?, googleCloudKey: String?): MutableList<DBImage>? {
        var needUpdateDataList: MutableList<DBImage>? = null
        if (StringUtils.isEmpty(googleCloudKey)) {
            return null
        }
        if (mediaStoreIds != null) {
            val safeSelection = String.format(
                "%s IN ( %s ) OR ( %s = %s AND ( %s IS NULL OR %s <= 0 ) )",
                "media_store_file_id",
                toSqlLiteralList(mediaStoreIds),
                "google_cloud_key",
                DatabaseUtils.sqlEscapeString(googleCloudKey),
                "media_store_file_id",
                "media_store_file_id"
            )
            needUpdateDataList = CloudUtils.getItemsBy(context, safeSelection)
        }
        return needUpdateDataList
    }

    /**
     * Quotes each value with sqlEscapeString, which doubles inner single quotes. Example: ["a",
     * "b'c"] becomes 'a','b''c'.
     */
    private fun toSqlLiteralList(values: List<String>): String {
        return values.joinToString(",") { DatabaseUtils.sqlEscapeString(it) }
    }

    /**
     * Reads GalleryCloudUtils.CLOUD_URI on each access.
     */
    val cloudUri: Uri
        get() = GalleryCloudUtils.CLOUD_URI

    /**
     * Maps purged google media ids from a pull to local cloud ids and hands them to
     * PurgedDataProcessor; a null input or null mapping ends the call.
     */
    fun handlePurgeMetadataForPull(purgedGoogleMediaIds: List<String>?) {
        if (purgedGoogleMediaIds == null) {
            return
        }
        val result = CloudUtils.queryCloudIdsByGoogleMediaIds(purgedGoogleMediaIds)
        if (result == null) {
            DefaultLogger.i(TAG, "no purge need to update")
            return
        }

        val updateProcessor = PurgedDataProcessor()
        updateProcessor.setSourceTag(TAG)
        updateProcessor.process(result)
    }

    /**
     * Push-side counterpart: the cloud ids are already known, so they are only converted to
     * strings before the same processor runs. Null or empty input ends the call.
     */
    fun handlePurgeMetadataForPush(purgedCloudIds: List<Long>?) {
        if (purgedCloudIds == null || purgedCloudIds.size == 0) {
            DefaultLogger.i(TAG, "no purge need to update")
            return
        }

        val cloudIds = purgedCloudIds.mapTo(mutableListOf<String>()) { it.toString() }

        val updateProcessor = PurgedDataProcessor()
        updateProcessor.setSourceTag(TAG)
        updateProcessor.process(cloudIds)
    }

    /**
     * After a trash push, marks rows with these google media ids as synced deleted (localFlag 0,
     * "deleted").
     */
    fun handleSyncedTrashData(deleteMediaIds: List<String>, cursor: Cursor) {
        val contentValues = ContentValues()
        contentValues.put("localFlag", 0)
        contentValues.put("serverStatus", "deleted")
        CloudUtils.updateCloudItemByGoogleMediaIds(deleteMediaIds, contentValues)
    }

    /**
     * After a restore push, marks the same kind of rows synced and visible (localFlag 0,
     * "custom").
     */
    fun handleSyncedRestoreTrashData(deleteMediaIds: List<String>, cursor: Cursor) {
        val contentValues = ContentValues()
        contentValues.put("localFlag", 0)
        contentValues.put("serverStatus", "custom")
        CloudUtils.updateCloudItemByGoogleMediaIds(deleteMediaIds, contentValues)
    }

    /**
     * Clears the pending-favorite marker searched for by getNeedSyncFavoriteIds. It removes every
     * case-sensitive occurrence of that element from each matching row's editedColumns and writes
     * the row back.
     */
    fun handleSyncedFavoriteData(favoriteMediaIds: List<String>, cursor: Cursor) {
        val result = CloudUtils.queryCloudItemsByGoogleMediaIds(favoriteMediaIds)
        result?.forEach {
            val contentValues = ContentValues()
            val favouriteElement = GalleryCloudUtils.transformToEditedColumnsElement(-1)
            contentValues.put("editedColumns", Utils.ensureNotNull(it.editedColumns).replace(favouriteElement, "", false))
            CloudUtils.updateToLocalDB(GalleryCloudUtils.CLOUD_URI, contentValues, it)
        }
    }

    /**
     * Favorite and unfavorite syncs both clear the same marker, so both share one routine.
     */
    fun handleUnFavoriteData(unFavoriteMediaIds: List<String>, cursor: Cursor) {
        handleSyncedFavoriteData(unFavoriteMediaIds, cursor)
    }

    /**
     * Queues the insert on ThreadManager and returns at once; the records are inserted
     * asynchronously.
     */
    fun insertFileHandleRecord(fileHandleRecordList: List<FileHandleRecord>) {
        ThreadManager.execute(111) {
            GalleryEntityManager.getInstance().insert(fileHandleRecordList)
        }
    }

    /**
     * Builds a file-handle record. fromPath is always empty, and filePath and the nullable ids are
     * set only when non-null, so null leaves the record's existing values.
     */
    fun getFileHandleRecord(tag: String, handleType: FileHandleRecordHelper.HandleType, filePath: String?, cloudId: Long?, trashId: Long?, mediaStoreFileId: Long?): FileHandleRecord {
        val fileHandleRecord = FileHandleRecord()
        fileHandleRecord.handleType = handleType.value()
        fileHandleRecord.fromPath = ""
        if (filePath != null) {
            fileHandleRecord.filePath = filePath
        }
        fileHandleRecord.tag = tag
        cloudId?.let { fileHandleRecord.cloudId = it }
        trashId?.let { fileHandleRecord.trashId = it }
        mediaStoreFileId?.let { fileHandleRecord.mediaStoreFileId = it }
        fileHandleRecord.handleTypeName = handleType.typeName()
        return fileHandleRecord
    }
}
