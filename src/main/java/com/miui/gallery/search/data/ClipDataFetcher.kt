/*
 * Answers a paged request for stored vision feature vectors and packs each one into a Bundle with
 * the best available file path for its media item. fetchData reads up to limit_count
 * MediaVisionFeature rows with _id above startRowId and collects them with their media ids. It
 * passes both to coverToResult, which looks the ids up in the cloud table through SafeDBUtil.
 * parserCursor then maps each media id to a path chosen by getPath. It emits one Bundle per
 * feature row, in the original row order, under queryResult with table_type 2 and table_name clip.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.MediaVisionFeature
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

class ClipDataFetcher : IAlgoDataFetcher {
    companion object {
        private const val TAG = "ClipDataFetcher"
    }

    override fun fetchData(bundle: Bundle): Bundle {
        // A zero, negative or missing limit_count returns Bundle.EMPTY without touching the
        // database.
        val limit = bundle.getInt("limit_count", 0)
        if (limit <= 0) {
            return Bundle.EMPTY
        }
        // The default of -1 starts before any row. For example, startRowId 100 with limit 50 reads
        // at most 50 rows with _id above 100.
        val startRowId = bundle.getLong("startRowId", -1)
        val selectStr =
            "SELECT * FROM ${MediaVisionFeature::class.java.simpleName} WHERE _id > $startRowId LIMIT $limit"
        var cursor: Cursor? = null
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(selectStr)
            // An empty page or a thrown exception falls through to Bundle.EMPTY, and the cursor is
            // closed in finally either way.
            if (null != cursor && cursor.moveToFirst()) {
                val clip = ArrayList<MediaVisionFeature>()
                val ids = ArrayList<String>()
                do {
                    val bean = MediaVisionFeature.fromCursor(cursor)
                    clip.add(bean)
                    ids.add(bean.mediaid)
                } while (cursor.moveToNext())
                return coverToResult(ids, clip)
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(cursor)
        }
        return Bundle.EMPTY
    }

    /**
     * 将数据库查询结果整理合成出最终结果
     */
    fun coverToResult(
        ids: ArrayList<String>, clip: java.util.ArrayList<MediaVisionFeature>
    ): Bundle {
        // The filter keeps only ids outside group -1000 that pass the localFlag and serverStatus
        // checks, and any id dropped here gets no path in parserCursor.
        return SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(),
            GalleryContract.Cloud.CLOUD_URI,
            arrayOf("_id", "localFile", "thumbnailFile", "microthumbfile"),
            "_id in (${ids.joinToString(",")}) AND localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') ",
            null,
            null,
            object : SafeDBUtil.QueryHandler<Bundle> {
                override fun handle(cursor: Cursor?): Bundle {
                    if (null == cursor) {
                        return Bundle.EMPTY
                    }
                    return parserCursor(cursor, clip)
                }
            })

    }

    /**
     * 解析数据
     */
    fun parserCursor(cursor: Cursor, clip: ArrayList<MediaVisionFeature>): Bundle {
        // The map is keyed by the cloud _id string at column 0, and an item with no file of any
        // kind maps to an empty string.
        val map = HashMap<String, String>()
        if (cursor.moveToFirst()) {
            do {
                val key = cursor.getString(0)
                map[key] = getPath(cursor) ?: ""
            } while (cursor.moveToNext())
        }
        val visionArray = arrayOfNulls<Bundle>(clip.size)
        // The output keeps the clip list's order and size. An id with no entry or an empty path
        // gets mediaId "", path "" and a null result array.
        clip.forEachIndexed { index, bean ->
            val path = map[bean.mediaid]
            val data = Bundle()
            // 如果path为空，则mediaid赋值空串
            data.putString(
                "mediaId", if (path.isNullOrEmpty()) "" else bean.mediaid
            )
            data.putString("path", path ?: "")
            data.putLong("rowIndex", bean.rowId)
            data.putLong("frame", bean.frame)
            data.putInt("mimeType", bean.mimeType)
            data.putFloatArray("result", if (path.isNullOrEmpty()) null else bean.visionFeature)
            visionArray[index] = data
        }
        val result = Bundle()
        result.putInt("table_type", 2)
        result.putString("table_name", "clip")
        result.putParcelableArray("queryResult", visionArray)
        return result
    }

    /**
     * 获取优先级顺序地址
     */
    fun getPath(cursor: Cursor): String? {
        // Prefers the local file, then the thumbnail, then the micro thumbnail, and column indexes
        // follow the projection order in coverToResult. Returns null or empty only when all three
        // are.
        var path = cursor.getString(1) // localFile
        if (path.isNullOrEmpty()) {
            path = cursor.getString(2) //  thumbnailFile
        }
        if (path.isNullOrEmpty()) {
            path = cursor.getString(3) //  microthumbfile
        }
        return path
    }
}
