/*
 * Brings the cloud table in line with the media library. Rows whose media store id has vanished
 * are deleted or, if they carry a server id, reset for download, and library files unknown to the
 * table are handed to the scanner in capped rounds. synchronizeMediaLibrary orders the steps: read
 * library entries, page in qualifying cloud rows, compute set differences, update, delete, then
 * scan. The optional worker is polled through isCancelled between pages and before each write or
 * scan, so a cancelled job stops early with partial work done. The companion's
 * maxScanCountPerRound caps the files scanned per call across all instances.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.googlecloud.download.GoogleDownloadManager
import com.miui.gallery.googlecloud.model.CloudData
import com.miui.gallery.googlecloud.model.MediaData
import com.miui.gallery.googlecloud.utils.MediaDataHelper
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.provider.processing.ProcessingMediaHelper
import com.miui.gallery.scanner.core.ScannerEngine
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.max

class MediaSynchronizer(private val context: Context, private val worker: SyncMediaDataWork?) {
    /**
     * A null worker means cancellation is never reported.
     */
    fun isCancelled(): Boolean = worker != null && worker.isCancelled()

    fun synchronizeMediaLibrary(): Boolean {
        // Copied into a new map so the removals below leave MediaDataHelper's result untouched. An
        // empty library is logged but the sync still runs, so stale cloud rows can be cleaned.
        val mediaNoTrashData: MutableMap<Long,MediaData> = LinkedHashMap()
        mediaNoTrashData.putAll(MediaDataHelper.getMediaNoTrashData())
        if (!BaseMiscUtil.isValid(mediaNoTrashData)) {
            DefaultLogger.fd(TAG, "mediaLibraryMediaDataMap is null")
        }
        // This is a live view of mediaNoTrashData's keys. It shrinks when entries are removed in
        // the loop below, so the size logged later counts only ids absent from the cloud table.
        val mediaLibraryMediaStoreIds = mediaNoTrashData.keys
        DefaultLogger.fd(TAG, "synchronizeMediaLibrary mediaNoTrashData size:${mediaNoTrashData.size}")

        val localCloudData = getLocalDataFromCloudTable()
        if (!BaseMiscUtil.isValid(mediaNoTrashData) && !BaseMiscUtil.isValid(localCloudData)) {
            DefaultLogger.fd(TAG, "mediaData and local data is empty")
            return false
        }

        val localCloudMediaStoreDataMap = convertLocalCloudDataToMap(localCloudData)
        val localCloudMediaStoreIds = localCloudMediaStoreDataMap.keys

        //找到所有要删掉的mediaStoreId，也就是localCloudMediaStoreIds - mediaLibraryMediaStoreIds
        val mediaStoreIdsToRemove: MutableSet<Long> = HashSet(localCloudMediaStoreIds)
        // Must run before the removal loop, since that loop also empties this key view. Example:
        // library {1,2,3} and cloud {2,3,4} give remove {4}, and the loop leaves {1} to scan.
        mediaStoreIdsToRemove.removeAll(mediaLibraryMediaStoreIds)

        //找到所有要添加到云的文件 mediaLibraryMediaStoreIds - localCloudMediaStoreIds
        for(mediaStoreId in localCloudMediaStoreIds) {
            mediaNoTrashData.remove(mediaStoreId)
        }

        // Of the ids to remove, those whose cloud row has a serverId are reset instead of deleted,
        // and ids still being processed are left alone entirely.
        val mediaStoreIdsToUpdate = getNeedUpdateMediaStoreIds(localCloudMediaStoreDataMap, mediaStoreIdsToRemove)
        mediaStoreIdsToRemove.removeAll(mediaStoreIdsToUpdate)
        val processingMediaIds = ProcessingMediaHelper.getInstance().processingMediaIds
        mediaStoreIdsToRemove.removeAll(processingMediaIds.toSet())
        updateLocalMediaData(mediaStoreIdsToUpdate)
        removeDeletedMediaData(mediaStoreIdsToRemove)
        // The return value comes only from scanning: true means the round limit stopped it with
        // files left.
        val addToCloudData = addToCloudMediaData(mediaNoTrashData)

        DefaultLogger.fd(TAG, "mediaLibraryMediaStoreIds size:${mediaLibraryMediaStoreIds.size}")
        DefaultLogger.fd(TAG, "localCloudMediaStoreIds size:${localCloudMediaStoreIds.size}")
        DefaultLogger.fd(TAG, "local mediaStoreIds to update: $mediaStoreIdsToUpdate")
        DefaultLogger.fd(TAG, "local mediaStoreIds to remove: $mediaStoreIdsToRemove")
        DefaultLogger.fd(TAG, "local needAddToCloud size: ${mediaNoTrashData.size}")
        return addToCloudData;
    }

    /**
     * CloudData中存在mediaStoreId，但是找不到本地文件的数据中，如果serverId不为空，则需要更新本地数据。
     */
    fun getNeedUpdateMediaStoreIds(map: Map<Long, CloudData>, mediaStoreIdsToRemove: Set<Long>): Set<Long> {
        // Keeps candidates whose cloud row has a non-empty serverId. For example, candidates {4,
        // 5} where only 4 has a serverId yield {4}; ids missing from the map are dropped.
        val result = mutableSetOf<Long>()
        for (mediaStoreId in mediaStoreIdsToRemove) {
            val cloudData = map[mediaStoreId]
            if (cloudData != null && !StringUtils.isEmpty(cloudData.serverId)) {
                result.add(mediaStoreId)
            }
        }
        return result
    }

    fun getLocalDataFromCloudTable(): Set<CloudData> {
        val startCost = System.currentTimeMillis()
        val localCloudData: MutableSet<CloudData> = HashSet()
        val cloudUri = GalleryCloudUtils.CLOUD_URI
        var cursor: Cursor? = null
        try {
            var lastId: Long = -1
            // Keyset paging at 3000 rows per page with _id above the last one seen. Cancellation
            // is checked before every page, and what has been read so far is returned.
            while (!isCancelled()) {
                // Rows must have a positive media_store_file_id and a localGroupId other than
                // -1000. Their localFlag must be null, outside the listed set, or 0 with
                // serverStatus custom or recovery.
                cursor = context.contentResolver.query(
                    cloudUri.buildUpon().appendQueryParameter("limit", "3000").build(),
                    FIND_CLOUD_PROJECTION,
                    " (media_store_file_id > 0 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND localGroupId != -1000) AND _id > $lastId",
                    null,
                    " _id ASC"
                )
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val currentId = cursor.getLong(0)
                        localCloudData.add(
                            CloudData(
                                cursor.getLong(0),
                                cursor.getLong(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getLong(4)
                            )
                        )
                        lastId = max(lastId, currentId)
                    } while (cursor.moveToNext())
                }
                BaseMiscUtil.closeSilently(cursor)
                // A null or short page ends paging.
                if (cursor == null || cursor.count < 3000) {
                    break
                }
            }
            DefaultLogger.fd(
                TAG, "MediaSynchronizer getLocalDataFromCloudTable => size:[%s] cost [%s] ms",
                localCloudData.size, (System.currentTimeMillis() - startCost)
            )
        }catch (e: Exception) {
            DefaultLogger.d(TAG, e)
        }finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        return localCloudData
    }

    /**
     * Skipped when the input is empty or the job is already cancelled.
     */
    fun addToCloudMediaData(data: Map<Long, MediaData>?): Boolean {
        if (BaseMiscUtil.isValid(data) && !isCancelled()) {
            // Read once per call, so a change to the volatile limit takes effect on the next
            // round. Example: 2500 files with limit 1000 scan 1000 and return true; exactly 1000
            // files all get scanned, and the loop ends returning false.
            val maxPerRound = maxScanCountPerRound
            val total = data?.size ?: 0
            var scanned = 0
            for ((_, value) in data!!) {
                if (isCancelled()) {
                    DefaultLogger.fd(TAG, "addToCloudMediaData cancelled after scanning $scanned files")
                    return false
                }
                if (scanned >= maxPerRound) {
                    DefaultLogger.fd(TAG, "addToCloudMediaData reached round limit $maxPerRound, remaining ${total - scanned}, will reschedule")
                    return true
                }
                // Files go to the scanner one at a time by path, with the fixed argument 28.
                ScannerEngine.getInstance().scanFile(GalleryApp.sGetAndroidContext(), value.filePath, 28)
                scanned++
                // Yield CPU every 200 files
                if (scanned % 200 == 0) {
                    DefaultLogger.fd(TAG, "addToCloudMediaData scanned $scanned files, yielding")
                    Thread.yield()
                }
            }
            DefaultLogger.fd(TAG, "addToCloudMediaData total scanned: $scanned, all done")
            return false
        }
        DefaultLogger.fd(TAG, "addToCloudMediaData skipped (cancelled or empty)")
        return false
    }

    /**
     * If two rows share a mediaStoreFileId, only one survives. Because the input is a HashSet,
     * which one survives does not follow _id order.
     */
    fun convertLocalCloudDataToMap(cloudData: Set<CloudData>): Map<Long, CloudData> {
        val cloudDataMap: MutableMap<Long, CloudData> = HashMap()
        for (item in cloudData) {
            cloudDataMap[item.mediaStoreFileId] = item
        }
        return cloudDataMap
    }

    fun removeDeletedMediaData(needDeleteMediaStoreId: Set<Long>) {
        if (!BaseMiscUtil.isValid(needDeleteMediaStoreId) || isCancelled()) {
            DefaultLogger.fd(TAG, "removeDeletedMediaData skipped (cancelled or empty)")
            return
        }
        val uri = SyncDataHelper.cloudUri
        // Deletes by media store id, so every cloud row carrying a listed id is removed. Each id
        // gets a HANDLE_DIRTY record with the id in the last argument.
        val whereClause = String.format("media_store_file_id IN (%s)", TextUtils.join(",", needDeleteMediaStoreId))
        GalleryUtils.safeDelete(uri, whereClause, null)
        val tag = "$TAG"
        val handleType = FileHandleRecordHelper.HandleType.HANDLE_DIRTY
        val fileHandleRecords = needDeleteMediaStoreId.mapTo(ArrayList()) { id ->
            SyncDataHelper.getFileHandleRecord(tag, handleType, "", 0, 0, id)
        }
        SyncDataHelper.insertFileHandleRecord(fileHandleRecords)
    }

    fun updateLocalMediaData(mediaStoreIdsToUpdate: Set<Long>) {
        if (BaseMiscUtil.isValid(mediaStoreIdsToUpdate) && !isCancelled()) {
            // Detaches the rows from their local files. The where clause matches on the old ids
            // before they are zeroed, and with media_store_file_id 0 the rows no longer pass
            // getLocalDataFromCloudTable's filter on later runs.
            val values = ContentValues()
            values.putNull("localFile")
            values.put("localFlag", 0)
            values.put("serverStatus", "custom")
            values.put("media_store_file_id", 0)
            val uri = SyncDataHelper.cloudUri
            val whereClause = String.format("media_store_file_id IN (%s)", TextUtils.join(",", mediaStoreIdsToUpdate))
            GalleryUtils.safeUpdate(uri, values, whereClause, null)
            // Downloads are requested with the same ids after the update.
            GoogleDownloadManager.microBatchDownloadByMediaStoreIds(mediaStoreIdsToUpdate.toList())
        }else {
            DefaultLogger.fd(TAG, "updateLocalMediaData skipped (cancelled or empty)")
        }
    }

    companion object {
        private const val TAG = "GlobalSync--MediaSynchronizer"

        val FIND_CLOUD_PROJECTION = arrayOf(
            "_id",
            "media_store_file_id",
            "serverId",
            "localFile",
            "localGroupId"
        )

        /**
         * Maximum files to process per round.
         */
        @Volatile
        var maxScanCountPerRound: Int = 1000
    }
}
