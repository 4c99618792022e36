/*
 * Pages through the FaceInfo table by row id and, for each face row, looks up a file path for its
 * media in the cloud provider, returning everything packed in a Bundle. fetchData reads rows with
 * _id above "startRowId", up to "limit_count" of them, and collects each row's media id.
 * coverToResult then queries CLOUD_URI for those ids under a visibility filter. parserCursor maps
 * each id to its first non-empty file column and emits one Bundle per face, in the order the face
 * rows were read. Any exception is logged and leaves Bundle.EMPTY as the result.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.manager.AlgoProgressManager
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.utils.AlgoUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

internal class FaceDataFetcher : IAlgoDataFetcher {

    @JvmField
    val TAG = "FaceDataFetcher"

    /**
     * Returns Bundle.EMPTY when the limit is not positive, when no face rows are found, or when
     * any step throws; otherwise returns the Bundle built by parserCursor.
     */
    override fun fetchData(bundle: Bundle): Bundle {
        var result = Bundle.EMPTY
        val limit = bundle.getInt("limit_count")
        if (limit <= 0) {
            AlgoProgressManager.w(TAG, "limit is invalid")
            return result
        }
        var cursor: Cursor? = null
        // With the -1 default, the first page covers every row whose _id is 0 or more; the caller
        // passes the last rowIndex it received to get the next page.
        var startRowId = bundle.getLong("startRowId", -1)
        var sql = "SELECT * FROM ${FaceInfo::class.java.simpleName} WHERE _id > $startRowId LIMIT $limit"
        DefaultLogger.i(TAG, "startRowId:$startRowId, limit:$limit, sql:$sql")
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(sql)
            // A null or empty cursor only logs "no data" and keeps the empty result.
            if (cursor?.moveToFirst() == true) {
                val mediaIds = arrayListOf<Long>()
                val faceInfoList = arrayListOf<FaceInfo>()
                do {
                    val info = FaceInfo.fromCursor(cursor)
                    faceInfoList.add(info)
                    mediaIds.add(info.mediaId)
                } while (cursor.moveToNext())

                // The flag is set only after at least one face row was read.
                AlgoUtils.setFaceAlgoExecutedFromIPC(true)
                result = coverToResult(mediaIds, faceInfoList)
            } else {
                DefaultLogger.d(TAG, "FaceDataFetcher: no data")
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(cursor)
        }
        return result
    }

    /**
     * The media ids are inlined into the IN list, so [5, 9] gives "_id in (5,9)"; rows with
     * localGroupId -1000 are excluded, listed localFlag values pass only as localFlag 0 with
     * serverStatus custom or recovery, and serverStatus must be null or custom.
     */
    private fun coverToResult(mediaIds: ArrayList<Long>, faceInfoList: ArrayList<FaceInfo>): Bundle {
        val context = GalleryApp.sGetAndroidContext()
        val projection = arrayOf("_id", "localFile", "thumbnailFile", "microthumbfile")
        val selection = "_id in (${mediaIds.joinToString(",")}) AND " +
                "localGroupId != -1000 AND (" +
                "localFlag IS NULL OR localFlag NOT IN " +
                "(11, 0, -1, 2, 15) OR " +
                "(localFlag=0 AND (" +
                "serverStatus='custom' OR " +
                "serverStatus = 'recovery'" +
                ")" +
                ")) AND ( " +
                "serverStatus IS NULL OR " +
                "serverStatus = 'custom'" +
                ") "

        // A null cursor gives Bundle.EMPTY. If safeQuery itself returns null, the !! throws inside
        // fetchData's try, which logs the error and returns Bundle.EMPTY.
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, projection, selection, null, null, object : SafeDBUtil.QueryHandler<Bundle?> {
            override fun handle(cursor: Cursor?): Bundle? {
                if (cursor == null) {
                    return Bundle.EMPTY
                }
                return parserCursor(cursor, faceInfoList)
            }
        })!!
    }

    /**
     * Builds a map from cloud _id (as a string) to path, then one entry per FaceInfo so faces that
     * share a media id each get their own entry.
     */
    private fun parserCursor(cursor: Cursor?, faceInfoList: ArrayList<FaceInfo>): Bundle {
        val cloudMap = HashMap<String, String>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val mediaId = cursor.getString(0)
                // A null path is stored as "", which later makes that face's mediaId empty too.
                cloudMap[mediaId] = getPath(cursor) ?: ""
            } while (cursor.moveToNext())
        }

        var index = 0
        // The Array initializer runs for positions 0 to size-1 in order, so the index counter
        // walks faceInfoList in step with the array.
        val results = Array<Parcelable>(faceInfoList.size) {
            val faceInfo = faceInfoList[index++]
            var path = cloudMap[faceInfo.mediaId.toString()] ?: ""
            val queryResult = Bundle()
            // A media id that the cloud query filtered out has no path, so both mediaId and path
            // are sent as "" while rowIndex, faceId and confidence are still filled.
            queryResult.putString("mediaId", if (path.isEmpty()) "" else faceInfo.mediaId.toString())
            queryResult.putString("path", path)
            queryResult.putLong("rowIndex", faceInfo.rowId)
            queryResult.putLong("faceId", faceInfo.faceId)
            queryResult.putFloat("confidence", faceInfo.confidence)
            queryResult
        }
        val result = Bundle()
        result.putInt("table_type", 3)
        result.putString("table_name", "faceInfo")
        result.putParcelableArray("queryResult", results)
        return result
    }

    /**
     * Column indices follow the projection: localFile first, then thumbnailFile, then
     * microthumbfile; e.g. null localFile and "t.jpg" thumbnail returns "t.jpg"; if all three are
     * empty, the last value is returned as is.
     */
    private fun getPath(cursor: Cursor): String? {
        var path = cursor.getString(1)
        if (path.isNullOrEmpty()) {
            path = cursor.getString(2)
        }
        if (path.isNullOrEmpty()) {
            path = cursor.getString(3)
        }
        return path
    }
}
