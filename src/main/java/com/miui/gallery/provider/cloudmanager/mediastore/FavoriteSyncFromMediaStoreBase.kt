/*
 * Finds media marked favorite in the MediaStore image and video tables and adds gallery favorites
 * for the paths that the gallery has not yet favorited. doSync runs the MediaStore query, compares
 * the result with the paths from FavoritesManager, then blocks on syncFavoritesByPath. Subclasses
 * map paths to ICloudItemInfo entries in prepareSyncData and write each chunk in processSyncChunk,
 * which the base calls inside a transaction it opens. Chunks share one writable database and one
 * failure counter, run on the IO dispatcher, and at most two run at a time.
 */
package com.miui.gallery.provider.cloudmanager.mediastore

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.provider.FavoritesManager
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

abstract class FavoriteSyncFromMediaStoreBase {
    companion object {
        /**
         * Number of semaphore permits: with five chunks, two transactions can be open together and
         * the other three wait for a permit.
         */
        const val MAX_CONCURRENT_CHUNKS = 2
    }

    /**
     * Blocks the calling thread until every chunk has finished. It returns early, logging only,
     * when MediaStore has no favorites or when all of them are already gallery favorites.
     */
    @Throws(InterruptedException::class)
    fun doSync(context: Context) {
        val allFavoritesPathsInMediaStore = queryAllFavoritesFromMediaStore(context)
        if (allFavoritesPathsInMediaStore.isEmpty()) {
            DefaultLogger.i("FavoriteSyncFromMediaStore", "No favorites found in MediaStore")
            return
        }
        // A null result counts as no gallery favorites, so every MediaStore path is synced. Paths
        // are matched by exact string equality.
        val allFavoritePathsInGallery = FavoritesManager.queryFavoritePaths() ?: emptySet()
        val notInGalleryPaths = allFavoritesPathsInMediaStore.filter { it !in allFavoritePathsInGallery }
        if (notInGalleryPaths.isEmpty()) {
            DefaultLogger.i("FavoriteSyncFromMediaStore", "All favorites in MediaStore are already synced")
            return
        }
        DefaultLogger.i(
            "FavoriteSyncFromMediaStore",
            "Need to sync ${notInGalleryPaths.size} files from MediaStore to gallery, " +
                    "already in gallery: ${allFavoritePathsInGallery.size}"
        )
        runBlocking {
            syncFavoritesByPath(notInGalleryPaths)
        }
    }

    /**
     * Image paths come first, then video paths. A failed query on either table adds an empty list.
     */
    fun queryAllFavoritesFromMediaStore(context: Context): List<String> {
        val images = queryFavoritesFromMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val videos = queryFavoritesFromMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        val allFavoritesPaths = images + videos
        DefaultLogger.d(
            "FavoriteSyncFromMediaStore",
            "Query from MediaStore completed: ${images.size} images, ${videos.size} videos, total ${allFavoritesPaths.size}"
        )

        return allFavoritesPaths
    }

    fun queryFavoritesFromMediaStore(context: Context, uri: Uri): List<String> {
        return try {
            // The Images column constants come from MediaStore's shared media columns, so the same
            // names also work on the video table.
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val selection = "${MediaStore.Images.Media.IS_FAVORITE} = ?"
            val selectionArgs = arrayOf("1")

            // A null cursor gives an empty list, and use closes the cursor even if reading throws.
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                val paths = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    cursor.getString(0)?.takeIf { it.isNotEmpty() }?.let {
                        paths.add(it)
                    }
                }
                paths
            } ?: emptyList()
        } catch (e: Exception) {
            DefaultLogger.w("FavoriteSyncFromMediaStore", "Error querying favorite for $uri", e)
            emptyList()
        }
    }

    suspend fun syncFavoritesByPath(filePaths: List<String>) {
        val writableDatabase = GalleryDBHelper.getInstance().writableDatabase
        val chunkInfoList = prepareSyncData(writableDatabase, filePaths)
        // The caller counts each path without a returned entry as not found. For example, 10 paths
        // and 7 entries gives 3.
        var failedCount = filePaths.size - chunkInfoList.size
        DefaultLogger.i(
            "FavoriteSyncFromMediaStore",
            "syncFavorites: ${failedCount} items not found in gallery"
        )

        // Entries with a cloudId of zero or less are added to the failures and are never written.
        val notExistsFilePaths = chunkInfoList.filter { it.cloudId <= 0 }
        failedCount += notExistsFilePaths.size
        // Only items with a positive cloudId are written, 199 per transaction so five bound values
        // per row stay within 999 variables; 450 items become chunks of 199, 199 and 52.
        val chunks = chunkInfoList.filter { it.cloudId > 0 }.chunked(199)
        // Limits how many chunk transactions run at the same time
        val semaphore = Semaphore(MAX_CONCURRENT_CHUNKS)
        // coroutineScope waits for all chunk jobs before the summary log runs.
        coroutineScope {
            chunks.map { chunk ->
                async(Dispatchers.IO) {
                    semaphore.withPermit {
                        // Each chunk has its own transaction, so a failing chunk rolls back only
                        // its own rows. endTransaction in finally commits only when
                        // setTransactionSuccessful has been reached.
                        writableDatabase.beginTransaction()
                        try {
                            processSyncChunk(writableDatabase, chunk)
                            writableDatabase.setTransactionSuccessful()
                            DefaultLogger.d(
                                "FavoriteSyncFromMediaStore",
                                "Chunk completed: ${chunk.size} records"
                            )
                        } catch (e: Exception) {
                            failedCount += chunk.size
                            DefaultLogger.e("FavoriteSyncFromMediaStore", "Error processing chunk", e)
                        } finally {
                            writableDatabase.endTransaction()
                        }
                    }
                }
            }.awaitAll()
        }

        // For example, 10 paths with 3 not found, 1 non-positive cloudId and a failed chunk of 2
        // logs 4/10.
        DefaultLogger.i(
            "FavoriteSyncFromMediaStore",
            "Favorites sync completed: ${filePaths.size - failedCount}/${filePaths.size} successful"
        )
    }

    /**
     * Maps file paths to item info. Paths left out of the result are counted as failed by
     * syncFavoritesByPath.
     */
    abstract fun prepareSyncData(
        db: SupportSQLiteDatabase,
        filePaths: List<String>
    ): List<ICloudItemInfo>

    interface ICloudItemInfo {
        val cloudId: Long
    }

    /**
     * Runs inside an open transaction with at most 199 entries, each with a positive cloudId. If
     * it throws, the chunk rolls back and all of its entries count as failed.
     */
    abstract fun processSyncChunk(
        db: SupportSQLiteDatabase,
        chunk: List<ICloudItemInfo>
    )

    /**
     * Builds one multi-row INSERT with five bound values per id, so three ids give three
     * (?,?,?,?,?) groups and fifteen arguments. Every row gets the same timestamp. Exceptions are
     * logged and then rethrown, so the caller's chunk transaction fails.
     */
    fun insertFavoriteRecords(
        db: SupportSQLiteDatabase,
        cloudIds: List<Long>
    ) {
        if (cloudIds.isEmpty()) return

        val timestamp = System.currentTimeMillis()

        try {
            val placeholders = cloudIds.joinToString(",") { "(?,?,?,?,?)" }
            val insertSql = """
                INSERT INTO favorites 
                (cloud_id, isFavorite, 
                 dateFavorite, source, 
                 favorite_sync_status) 
                VALUES $placeholders
            """.trimIndent()

            val args = mutableListOf<Any>()
            cloudIds.forEach { cloudId ->
                args.add(cloudId)
                // The values follow the column order: isFavorite, then the timestamp as
                // dateFavorite, then source, then favorite_sync_status.
                args.add(1)
                args.add(timestamp)
                args.add(1)
                args.add(0)
            }

            db.execSQL(insertSql, args.toTypedArray())
        } catch (e: Exception) {
            DefaultLogger.w(
                "FavoriteSyncFromMediaStore",
                "Failed to batch insert favorites, falling back to individual inserts",
                e
            )
            throw e
        }
    }


    /**
     * Errors are logged and not thrown to the caller, unlike in insertFavoriteRecords.
     */
    fun markCloudItemsEdited(db: SupportSQLiteDatabase, cloudIds: List<Long>) {
        if (cloudIds.isEmpty()) return
        try {
            val editedColumnElement = GalleryCloudUtils.transformToEditedColumnsElement(-1)
            // REPLACE removes any existing copy of the element before it is appended once, so
            // repeated calls do not duplicate it. When editedColumns is NULL, the concatenation is
            // also NULL and COALESCE stores the element alone.
            val updateSql = """
                UPDATE cloud
                SET editedColumns = 
                    COALESCE(REPLACE(editedColumns, ?, '') || ?, ?)
                WHERE _id IN (${cloudIds.joinToString(",") { "?" }})
            """.trimIndent()
            // The ids are bound as strings after the three element arguments, matching the order
            // of the placeholders.
            val args = cloudIds.map { it.toString() }.toTypedArray()
            db.execSQL(updateSql, arrayOf(editedColumnElement, editedColumnElement, editedColumnElement) + args)
        } catch (e: Exception) {
            DefaultLogger.w("FavoriteSyncFromMediaStore", "Failed to mark edited columns dirty", e)
        }
    }
}
