/*
 * Copies favorites found in MediaStore into the app's favorites table and asks Google sync to
 * favorite some of them. It does this by overriding two hooks of FavoriteSyncFromMediaStoreBase.
 * prepareSyncData maps file paths to rows of the cloud table and returns them as CloudItemInfo
 * records. processSyncChunk inserts favorite rows for each chunk of those records, marks items as
 * edited, updates the MediaManager cache and triggers Google sync. Query failures are logged and
 * swallowed, so a failing query yields fewer items instead of an exception.
 */
package com.miui.gallery.provider.cloudmanager.mediastore

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 从 MediaStore 的收藏夹（相册）同步到 App 系统收藏夹
 */
object FavoriteSyncFromMediaStore : FavoriteSyncFromMediaStoreBase() {

    private const val TAG = "FavoriteSyncFromMediaStore"
    
    /** 启动同步操作 */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun startSync(context: Context) {
        // Delegates entirely to the inherited doSync; InterruptedException is declared so Java
        // callers must handle it.
        doSync(context)
    }
    
    override fun prepareSyncData(
        db: SupportSQLiteDatabase,
        favoritePaths: List<String>
    ): List<ICloudItemInfo> {
        if (favoritePaths.isEmpty()) return emptyList()
        
        val result = mutableListOf<ICloudItemInfo>()
        
        // 分批查询，每批 200 条
        favoritePaths.chunked(200).forEach { batch ->

            val placeholders = batch.joinToString(",") { "?" }
            // The batch is repeated because the selection contains two IN lists, one for localFile
            // and one for thumbnailFile, each with its own placeholders. For example, a batch of 3
            // paths gives 6 arguments.
            val args = (batch + batch).toTypedArray()

            // A failing batch is logged and skipped while later batches still run, so the result
            // may hold matches for only some of the paths.
            try {
                // Besides the path match, rows are kept only if localFlag is null or outside the
                // listed values, or if localFlag is 0 and serverStatus is 'custom' or 'recovery'.
                val query = SupportSQLiteQueryBuilder
                    .builder("cloud")
                    .columns(
                        arrayOf(
                            "_id",
                            "localFile",
                            "thumbnailFile",
                            "google_media_id",
                            "media_store_file_id"
                        )
                    )
                    .selection(
                        "(localFile IN ($placeholders) OR " +
                        "thumbnailFile IN ($placeholders)) AND " +
                        "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))",
                        args
                    )
                    .create()

                db.query(query).use { cursor ->
                    while (cursor.moveToNext()) {
                        val cloudId = cursor.getLong(0)
                        val localFile = cursor.getString(1)
                        val thumbnailFile = cursor.getString(2)
                        val googleMediaId = cursor.getString(3)
                        val mediaStoreFileId = cursor.getLong(4)
                        // localFile wins over thumbnailFile as the recorded path. Rows where both
                        // are null or empty are dropped. One path can match several cloud rows, so
                        // the result size can differ from the input size.
                        when {
                            !localFile.isNullOrEmpty() -> {
                                result.add(CloudItemInfo(localFile, cloudId, googleMediaId, mediaStoreFileId))
                            }
                            !thumbnailFile.isNullOrEmpty() -> {
                                DefaultLogger.i(TAG, "thumbnailFile : $thumbnailFile")
                                result.add(CloudItemInfo(thumbnailFile, cloudId, googleMediaId, mediaStoreFileId))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                DefaultLogger.w(TAG, "Failed to batch query by local file", e)
            }
        }
        
        DefaultLogger.d(TAG, "prepareSyncData completed: ${result.size}/${favoritePaths.size} items found")
        return result
    }
    
    /**
     * 批量查询 Google Media ID 的收藏计数
     */
    fun queryGoogleMediaIdFavoriteCounts(
        db: SupportSQLiteDatabase,
        googleMediaIds: Set<String>
    ): Map<String, Int> {
        // Failures here abort the whole lookup and return an empty map. Callers then read every
        // count as 0.
        if (googleMediaIds.isEmpty()) return emptyMap()
        
        val result = mutableMapOf<String, Int>()
        
        try {
            // 分批查询，每批 200 条
            googleMediaIds.chunked(200).forEach { batch ->
                val placeholders = batch.joinToString(",") { "?" }
                val sql = """
                    SELECT c.google_media_id, COUNT(*) AS cnt
                    FROM favorites f
                    INNER JOIN cloud c
                        ON f.cloud_id = c._id
                    WHERE c.google_media_id IN ($placeholders)
                      AND f.isFavorite = 1
                      AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))
                    GROUP BY c.google_media_id
                """.trimIndent()
                
                // 执行批量查询
                db.query(sql, batch.toTypedArray()).use { cursor ->
                    while (cursor.moveToNext()) {
                        val mediaId = cursor.getString(0)
                        val count = cursor.getInt(1)
                        // Only IDs with at least one favorited, flag-eligible row appear in the
                        // map. Missing IDs mean a count of zero.
                        result[mediaId] = count
                    }
                }
            }
            
            DefaultLogger.d(TAG, "Batch queried favorite counts for ${googleMediaIds.size} Google Media IDs")
        } catch (e: Exception) {
            DefaultLogger.w(TAG, "Failed to query Google Media ID favorite counts", e)
            return emptyMap()
        }
        
        return result
    }
    
    /**
     * 处理单个批次：批量插入收藏记录和同步到云端
     */
    override fun processSyncChunk(
        db: SupportSQLiteDatabase,
        chunkItems: List<ICloudItemInfo>
    ) {
        // Every item must be a CloudItemInfo; any other ICloudItemInfo makes this cast throw.
        val typedChunkItems = chunkItems.map { it as CloudItemInfo }
        
        // 插入收藏：对所有批次项进行操作
        val cloudIdsToInsert = typedChunkItems.map { it.cloudId }
        
        // 判断是否需要请求 google 相册，存在重复的 mediaID 则只记本地
        val itemsNeedSyncGoogleAlbum = filterDuplicateGoogleMediaIds(db, typedChunkItems)
        // The filtering runs before insertFavoriteRecords, so the counts reflect favorites that
        // existed before this chunk. Only the filtered items are marked edited and sent to Google,
        // while every item gets a favorite row and a cache entry.
        val cloudIdsNeedSyncGoogleAlbum = itemsNeedSyncGoogleAlbum.map { it.cloudId }
        insertFavoriteRecords(db, cloudIdsToInsert)
        markCloudItemsEdited(db, cloudIdsNeedSyncGoogleAlbum)
        
        // 插入内存缓存
        cloudIdsToInsert.forEach { cloudId ->
            MediaManager.getInstance().insertToFavorites(cloudId)
        }
        
        // 请求同步-google相册-需要过滤重复的 mediaID
        triggerGoogleSync(itemsNeedSyncGoogleAlbum)
    }

    /**
     * 过滤重复 Google Media ID
     */
    fun filterDuplicateGoogleMediaIds(db: SupportSQLiteDatabase, items: List<CloudItemInfo>): List<CloudItemInfo>  {
        val filteredItems = mutableListOf<CloudItemInfo>()
        // mediaId 为空直接加入, 不为空的数据放到 sourceItems
        val (emptyIdItems, sourceItems) = items.partition {
            // Items without a Google media ID skip the count query and always pass through.
            it.googleMediaId.isNullOrEmpty()
        }
        filteredItems.addAll(emptyIdItems)
        if (sourceItems.isEmpty()) return filteredItems

        // Duplicates collapse in the set, so each media ID is counted once even if several items
        // share it.
        val googleMediaIds = sourceItems.mapNotNull { it.googleMediaId }.toSet()
        val googleMediaIdCounts = queryGoogleMediaIdFavoriteCounts(db, googleMediaIds)
        sourceItems.forEach { item ->
            val favoriteCount = googleMediaIdCounts[item.googleMediaId] ?: 0
            // A count of 0 or 1 lets the item through; for example, a media ID already favorited
            // by two cloud rows (count 2) is skipped. Items sharing one media ID are all kept or
            // all skipped together.
            if (favoriteCount < 2) {
                filteredItems.add(item)
            } else {
                DefaultLogger.d(TAG, "Skipping Google sync for duplicate media ID: ${item.googleMediaId}")
            }
        }
        return filteredItems
    }
    
    /**
     * 触发 Google 同步
     */
    fun triggerGoogleSync(items: List<CloudItemInfo>) {
        try {
            // Null IDs are dropped by mapNotNull and empty ones by the filter. If nothing remains,
            // no request is made.
            val googleMediaIds = items.mapNotNull { it.googleMediaId }.filter { !it.isNullOrEmpty() }
            if (googleMediaIds.isEmpty()) return
            GoogleSyncUtil.requestFavorite(googleMediaIds)
        } catch (e: Exception) {
            // Sync request failures are only logged, so the local favorite inserts from
            // processSyncChunk stay in place.
            DefaultLogger.w(TAG, "Failed to trigger Google sync", e)
        }
    }
    
    /**
     * 云端项目信息
     */
    data class CloudItemInfo(
        val localPath: String,
        override val cloudId: Long,
        val googleMediaId: String?,
        val mediaStoreFileId: Long
    ) : ICloudItemInfo
}
