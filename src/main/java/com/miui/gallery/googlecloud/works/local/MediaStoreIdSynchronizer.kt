/*
 * Reconciles the cloud table's media_store_file_id and localFile columns with the current media
 * library. beginSynchronize runs a fixed sequence: load media entries keyed by media store id,
 * page in every cloud row that has a local file keyed by path, match the two maps, then clear
 * them. Matching consumes mLocalMediaDataMap: entries already referenced by a cloud row are
 * removed, and the rest are relinked to cloud rows that share their file path. Cloud rows with no
 * server id whose local file is gone are deleted. Both maps are unsynchronized instance fields
 * shared by these methods.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.googlecloud.model.CloudData
import com.miui.gallery.googlecloud.model.MediaData
import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.googlecloud.utils.MediaDataHelper
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.provider.processing.ProcessingMediaHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import kotlin.math.max

class MediaStoreIdSynchronizer(private val context: Context) {

    /**
     * Media library entries keyed by media store id; replaced on each beginSynchronize and shrunk
     * by handlerAndUpdateData as matches are found.
     */
    private var mLocalMediaDataMap: MutableMap<Long, MediaData> = HashMap()
    /**
     * Cloud rows keyed by localFile; a later row with the same path, which has a higher _id
     * because pages are read in ascending order, replaces the earlier one.
     */
    private val mLocalCloudDataMap: MutableMap<String, CloudData> = HashMap()

    fun beginSynchronize() {
        //刷新正在处理中的媒体
        ProcessingMediaHelper.getInstance().refreshProcessingMedias()
        // The processing list was refreshed just above so the isMediaInProcessing checks in
        // handlerAndUpdateData see current state. An empty media map ends the run before the cloud
        // table is read, and release is not called.
        mLocalMediaDataMap = MediaDataHelper.getMediaDataMap()
        if (!BaseMiscUtil.isValid(mLocalMediaDataMap)) {
            DefaultLogger.fd(TAG, "mLocalMediaDataMap is null")
            return
        }
        queryLocalDataFromCloudTable()
        handlerAndUpdateData()
        release()
    }

    fun handlerAndUpdateData() {
        if (!BaseMiscUtil.isValid(mLocalCloudDataMap) || !BaseMiscUtil.isValid(mLocalMediaDataMap)) {
            DefaultLogger.w(TAG, "mediaItems or cloudItems is null")
            return
        }

        val startCost = System.currentTimeMillis()
        val needDeleteCloudId: MutableSet<Long> = HashSet()
        // Example: a cloud row with mediaStoreFileId 7 while media entry 7 exists, so entry 7 is
        // removed and the row is kept; a row pointing at id 9, absent from media, with no
        // serverId, localGroupId other than -1000, a missing file and no processing entry, has its
        // cloudId queued for deletion.
        for ((_, value) in mLocalCloudDataMap) {
            val mediaId = value.mediaStoreFileId
            //如果Cloud的mediaStoreFileId在媒体库中存在的话，则从LocalMediaData中移除,且不删除
            if (mLocalMediaDataMap[mediaId] != null) {
                mLocalMediaDataMap.remove(mediaId)
                continue
            }
            val localPath = value.localFile
            val serverId = value.serverId
            val localGroupId = value.localGroupId
            if (localPath != null && localGroupId != -1000L && StringUtils.isEmpty(serverId) &&
                !File(localPath).exists() && !ProcessingMediaHelper.getInstance().isMediaInProcessing(Scheme.FILE.wrap(localPath))) {
                needDeleteCloudId.add(value.cloudId)
            }
        }

        // What remains are media entries no cloud row points at. Each is relinked to the cloud row
        // whose localFile equals its filePath, and entries with no such row are skipped.
        if (BaseMiscUtil.isValid(mLocalMediaDataMap)) {
            for (entry in mLocalMediaDataMap.entries) {   //更新Cloud数据的MediaStoreFileId
                val key = entry.value.filePath
                val cloudData = mLocalCloudDataMap[key] ?: continue
                updateCloudDataStatus(cloudData.cloudId.toString(), entry.key)
            }
        } else {
            DefaultLogger.fd(TAG, "handlerAndUpdateData->no data need update")
        }
        removeDeletedMediaData(needDeleteCloudId)
        DefaultLogger.fd(TAG, "handlerAndUpdateData => needDeletedCloudId size:[%s] cost [%s] ms",
            needDeleteCloudId.size, (System.currentTimeMillis() - startCost))
    }

    fun queryLocalDataFromCloudTable() {
        val startCost = System.currentTimeMillis()
        val cloudUri = GalleryCloudUtils.CLOUD_URI
        val selection = String.format("%s IS NOT NULL", "localFile")
        var cursor: Cursor? = null
        try {
            var lastId: Long = -1
            // Keyset paging: each page asks for at most 3000 rows with _id above the last one
            // seen. Example: 6500 rows are read as 3000, 3000 and 500, stopping on the short page;
            // exactly 6000 rows cost one extra empty query. A null cursor counts as 0 and ends the
            // loop.
            do {
                cursor = context.contentResolver.query(
                    cloudUri.buildUpon().appendQueryParameter("limit", "3000").build(),
                    FIND_CLOUD_PROJECTION,
                    " ($selection) AND _id > $lastId",
                    null,
                    " _id ASC")
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val currentId = cursor.getLong(0)
                        val localPath = cursor.getString(3)
                        val cloudData = CloudData(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), localPath, cursor.getLong(4))
                        mLocalCloudDataMap[localPath] = cloudData
                        lastId = max(lastId, currentId)
                    } while (cursor.moveToNext())
                }
                val fetchedCount = cursor?.count ?: 0
                BaseMiscUtil.closeSilently(cursor)
            } while (fetchedCount >= 3000)
            DefaultLogger.fd(TAG, "MediaStoreIdSynchronizer queryLocalDataFromCloudTable => size:[%s] cost [%s] ms",
                mLocalCloudDataMap.size, (System.currentTimeMillis() - startCost))
        }catch (e: Exception) {
            DefaultLogger.d(TAG, e)
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
    }

    /**
     * Writes the matched media store id onto the cloud row, calls notifyTrashByCloudIds for that
     * id with 0, and records the change; cloudId must parse as a Long.
     */
    fun updateCloudDataStatus(cloudId: String, mediaStoreId: Long) {
        val values = ContentValues()
        values.put("media_store_file_id", mediaStoreId)
        CloudUtils.updateCloudItemByCloudId(cloudId, values)
        DataNotifyHelper.notifyTrashByCloudIds(arrayListOf(cloudId), 0)
        FileHandleRecordHelper.recordFileDelete(null, "MediaStoreIdSynchronizer_updateCloudDataStatus", cloudId.toLong(), 0, mediaStoreId)
    }

    fun removeDeletedMediaData(needDeleteCloudId: Set<Long>) {
        if (!BaseMiscUtil.isValid(needDeleteCloudId)) {
            return
        }
        val uri = SyncDataHelper.cloudUri
        // Ids are cloud _id values joined into one IN list, e.g. {5, 9} gives _id IN (5,9).
        val whereClause = String.format("_id IN (%s)", TextUtils.join(",", needDeleteCloudId))
        GalleryUtils.safeDelete(uri, whereClause, null)
        val tag = "$TAG"
        val handleType = FileHandleRecordHelper.HandleType.HANDLE_DIRTY
        // One HANDLE_DIRTY record per deleted row, with the id in the fourth argument, whereas
        // MediaSynchronizer passes its ids last.
        val fileHandleRecords = needDeleteCloudId.mapTo(ArrayList()) { id ->
            SyncDataHelper.getFileHandleRecord(tag, handleType, null, id, 0, 0)
        }
        SyncDataHelper.insertFileHandleRecord(fileHandleRecords)
    }

    /**
     * Clears both maps so their contents are not carried into a later call on this instance.
     */
    fun release() {
        mLocalMediaDataMap.clear()
        mLocalCloudDataMap.clear()
    }

    companion object {
        private const val TAG = "GlobalSync--MediaStoreIdSynchronizer"

        val FIND_CLOUD_PROJECTION = arrayOf(
            "_id",
            "media_store_file_id",
            "serverId",
            "localFile",
            "localGroupId"
        )
    }
}
