/*
 * Looks up one shared album by server id and returns its name, cover id and cover file path, or
 * null when nothing matches. safeQuery joins shareAlbum to its cover image row and runs on the
 * injected dispatcher under a mutex, so concurrent calls run one at a time.
 */
package com.miui.gallery.share

import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.logger.DefaultLogger
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ShareSyncRepository(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    /**
     * Held across the dispatcher switch and the whole read, so a second caller waits until the
     * first cursor is closed.
     */
    private val mutex = Mutex()

    /**
     * Picks the first valid cover source in order: thumbnailFile, then microthumbfile, else
     * localFile.
     */
    val caseExpression = "(CASE" +
        " WHEN ${InternalContract.Cloud.ALIAS_THUMBNAIL_VALID} THEN thumbnailFile" +
        " WHEN ${InternalContract.Cloud.ALIAS_MICRO_VALID} THEN microthumbfile" +
        " ELSE localFile END) AS coverPath"

    /**
     * Matching on both groupId and coverId keeps only the image whose serverId equals the album's
     * coverId within that album's group.
     */
    val tableWithJoin = "shareAlbum\n" +
        "INNER JOIN shareImage \n" +
        "ON shareAlbum.serverId = shareImage.groupId \n" +
        "AND shareAlbum.coverId = shareImage.serverId"

    suspend fun safeQuery(serverId: String?): ShareAlbumData? {
        DefaultLogger.d(TAG, "safeQuery query serverId:$serverId")
        return mutex.withLock {
            withContext(ioDispatcher) {
                DefaultLogger.d(TAG, "start query")
                val context = StaticContext.sGetAndroidContext()
                val db = GalleryDBHelper.getInstance(context).readableDatabase

                val query = SupportSQLiteQueryBuilder.builder(tableWithJoin)
                    .columns(
                        arrayOf(
                            "shareAlbum.fileName AS name",
                            "coverId",
                            caseExpression
                        )
                    )
                    .selection(
                        "shareAlbum.serverId = ?",
                        arrayOf(serverId)
                    )
                    .create()

                // Only the first row is read; a null cursor and an empty result both yield null.
                db.query(query)?.use {
                    if (it.moveToFirst()) {
                        val name = it.getString(it.getColumnIndexOrThrow("name"))
                        val coverPath = it.getString(it.getColumnIndexOrThrow("coverPath"))
                        val coverId = it.getString(it.getColumnIndexOrThrow("coverId"))
                        ShareAlbumData(name, coverPath, coverId)
                    } else {
                        null
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ShareSyncRepository"
    }
}
