/*
 * Reads the trash bin from the cloud table through the content resolver, narrowing every query
 * with buildSelection, the one definition of a trashed row still inside its keep window. The full
 * listing pages through rows by ascending _id in chunks of 3000. The preview takes the 50 most
 * recently deleted rows, and lookups by id split the ids into IN lists of up to 3000. Count, size
 * and emptiness checks run aggregate or limited queries. buildSelection reads the clock on each
 * call, so queries made at different moments can disagree about rows near a cutoff.
 */
package com.miui.gallery.trash

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.max

class TrashQueryModelImpl : ITrashQueryModel {
    val TAG = "TrashQueryModelImpl_Global"
    /**
     * Taken from the application context when the model is created and shared by all its queries.
     */
    private val mContentResolver = GalleryApp.sGetAndroidContext().contentResolver

    override fun queryAllTrashItemList(): List<TrashBinItem> {
        val resultList = mutableListOf<TrashBinItem>()
        val startTime = System.currentTimeMillis()
        // Example: 6500 matching rows come back as pages of 3000, 3000 and 500, and the short
        // third page ends the loop; exactly 6000 rows need a third, empty query before it stops.
        val chunkSize = 3000
        val limitUri = queryUri.buildUpon()
            .appendQueryParameter("limit", chunkSize.toString())
            .build()

        var idCursor: Cursor? = null
        // Each page asks for ids above the largest id read so far, so pages follow one another
        // without an offset and no row is read twice.
        var lastId = -1L
        do {
            idCursor = mContentResolver.query(
                limitUri,
                GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION,
                " (${buildSelection()}) AND _id > $lastId",
                null,
                " _id ASC"
            )
            if (idCursor?.moveToFirst() == true) {
                do {
                    val trashItem = TrashBinItem.transFromFullProjectCloudCursor(idCursor)
                    resultList.add(trashItem)
                    lastId = max(lastId, trashItem.id)
                } while (idCursor.moveToNext())
            }
            // A null cursor counts as zero rows and ends the loop.
            val fetchedCount = idCursor?.count ?: 0
            BaseMiscUtil.closeSilently(idCursor)
        } while (fetchedCount >= chunkSize)
        DefaultLogger.d(TAG, "queryAllTrashItemList => cost [%s] ms", System.currentTimeMillis() - startTime)
        return resultList
    }

    override fun queryPartTrashItemList(): List<TrashBinItem> {
        val resultList = mutableListOf<TrashBinItem>()
        val startTime = System.currentTimeMillis()
        // Newest-deleted first, capped at 50 rows through the limit parameter.
        val cursor = mContentResolver.query(
            queryUri.buildUpon()
                .appendQueryParameter("limit", "50")
                .build(),
            GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION,
            buildSelection(),
            null,
            " delete_time DESC"
        )
        if (cursor?.moveToFirst() == true) {
            do {
                val trashItem = TrashBinItem.transFromFullProjectCloudCursor(cursor)
                resultList.add(trashItem)
            } while (cursor.moveToNext())
        }
        BaseMiscUtil.closeSilently(cursor)
        DefaultLogger.d(TAG, "queryPartTrashItemList => cost [%s] ms", System.currentTimeMillis() - startTime)
        return resultList
    }

    override fun queryTrashItemByIdList(trashIdList: List<Long>): List<TrashBinItem> {
        val resultList = mutableListOf<TrashBinItem>()
        if (trashIdList.isEmpty()) {
            return resultList
        }

        val chunkSize = 3000 // 每个分组的最大id数
        // Example: 7000 ids give queries of 3000, 3000 and 1000 ids. Results are appended in chunk
        // order with no sort order inside a chunk, and ids whose rows fail the trash conditions
        // are dropped.
        trashIdList.chunked(chunkSize).forEach { chunk ->
            val cursor = mContentResolver.query(
                queryUri,
                GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION,
                buildSelection(chunk),
                null,
                null
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    val trashItem = TrashBinItem.transFromFullProjectCloudCursor(cursor)
                    resultList.add(trashItem)
                } while (cursor.moveToNext())
            }
            BaseMiscUtil.closeSilently(cursor)
        }
        return resultList
    }

    override fun buildSelection(list: List<Long>?): String {
        // Cutoff for rows without a serverId is now minus the fixed 2592000000 ms; rows with a
        // non-empty serverId use TrashTimeUtils.getGlobalCloudRemainTime() instead.
        val deleteTime = System.currentTimeMillis() - 2592000000L
        // A row counts as trash only when it was deleted after its cutoff and either localFlag is
        // 2 or serverStatus is 'deleted'.
        val defSelection = "( delete_time >  CASE  WHEN serverId IS NOT NULL AND serverId != '' THEN " + "${System.currentTimeMillis() - TrashTimeUtils.getGlobalCloudRemainTime()}  ELSE $deleteTime END)" +
                " AND (localFlag = 2 OR serverStatus = 'deleted')"
        // An empty list acts like null and returns the plain selection; ids are joined straight
        // into the SQL, so [3, 7] gives "_id IN (3, 7)".
        if (list != null && list.isNotEmpty()) {
            return "($defSelection) AND _id IN (${TextUtils.join(", ", list)})"
        }
        return defSelection
    }

    override fun computeTrashSize() : Long {
        val startTime = System.currentTimeMillis()
        // Sums the size column over trashed rows, giving 0 when there is no cursor or no first
        // row.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), queryUri, arrayOf("SUM(size)"), buildSelection(), null, null) { cursor ->
            DefaultLogger.d(TAG, "computeTrashSize => cost [%s] ms", System.currentTimeMillis() - startTime)
            if (cursor != null && cursor.moveToFirst()) {
                return@safeQuery cursor.getLong(0)
            }
            return@safeQuery 0L
        }
    }

    /**
     * 查询回收站的uri地址，即云空间的CLOUD_URI
     */
    override val queryUri: Uri
        get() = GalleryContract.Cloud.CLOUD_URI

    override fun queryTrashNotEmpty(): Boolean {
        val cursor = mContentResolver.query(
            queryUri.buildUpon().appendQueryParameter("limit", "1").build(),
            arrayOf(GalleryContract.Cloud.TrashTrans.TRASH_BIN_ITEM_TRANS_PROJECTION[0]),
            buildSelection(),
            null,
            null
        )
        // use closes the cursor, and a null cursor yields false.
        return cursor?.use { it.count > 0 } ?: false
    }

    override fun queryTrashCount(): Long {
        val startTime = System.currentTimeMillis()
        // Counts trashed rows with the same selection as the listings, giving 0 when there is no
        // cursor or no first row.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), queryUri, arrayOf("COUNT(_id)"), buildSelection(), null, null) { cursor ->
            DefaultLogger.d(TAG, "computeTrashSize => cost [%s] ms", System.currentTimeMillis() - startTime)
            if (cursor != null && cursor.moveToFirst()) {
                return@safeQuery cursor.getLong(0)
            }
            return@safeQuery 0L
        }
    }

    override fun sortTrashList(trashList: ArrayList<TrashBinItem>) {
        /**判断两个元素使用的逻辑*/
        val cp: Comparator<TrashBinItem> = compareByDescending<TrashBinItem> { it.deleteTime }.thenByDescending { it.id }
        // Sorts the caller's list in place; nothing is returned.
        trashList.sortWith(cp)
    }

    override fun getSortTrashListBy(): String {
        // 注意 sortOrder指定的是列名，如果是两个列，列名用 逗号加空格 分隔， "delete_time DESC, _id DESC "
        return " delete_time DESC, _id DESC "
    }
}
