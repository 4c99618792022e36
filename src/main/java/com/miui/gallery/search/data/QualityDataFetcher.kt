/*
 * Pages through stored MediaFeature rows and packs each one into a Bundle for a caller. fetchData
 * reads up to limit_count rows with _id above startRowId. coverToResult then looks up the matching
 * cloud media rows through the same visibility filter QualityCursorDataWriter uses, and
 * parserCursor joins the two by media id into one bundle per feature. The result is tagged
 * table_type 4, the type QueryDataHelper maps to this class, and an exception that reaches
 * fetchData is logged and yields an empty bundle.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

class QualityDataFetcher: IAlgoDataFetcher {
    @JvmField
    val TAG = "QualityDataFetcher"

    /**
     * A missing or non-positive limit_count returns an empty bundle, and a missing startRowId
     * reads as -1. For example, startRowId 100 with limit 50 reads up to 50 rows with _id of 101
     * or higher.
     */
    override fun fetchData(bundle: Bundle): Bundle {
        val limitCount = bundle.getInt("limit_count", 0)
        if (limitCount <= 0) return Bundle.EMPTY
        val startRowId = bundle.getLong("startRowId", -1L)
        val sql = "SELECT * FROM ${MediaFeature::class.java.simpleName} WHERE _id > $startRowId LIMIT $limitCount"
        var resultCursor : Cursor? = null
        try {
            resultCursor = GalleryEntityManager.getInstance().rawQuery(sql)
            if (resultCursor != null && resultCursor.moveToFirst()) {
                val listFeature = ArrayList<MediaFeature>()
                val listPath = ArrayList<String>()
                do {
                    val mediaFeature = MediaFeature.fromCursor(resultCursor)
                    listFeature.add(mediaFeature)
                    // Media ids are kept as strings because they are joined directly into the IN
                    // list in coverToResult.
                    listPath.add(mediaFeature.mediaId.toString())
                } while (resultCursor.moveToNext())
                // coverToResult runs while resultCursor is still open, and the finally block
                // closes it once the result is built.
                return coverToResult(listPath, listFeature)
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(resultCursor)
        }
        return Bundle.EMPTY
    }

    /**
     * Ids are joined without placeholders, so ids 3 and 8 give _id in (3,8). Media rows that fail
     * the visibility filter are simply absent from the handler's cursor.
     */
    private fun coverToResult(listPath: ArrayList<String>, listFeature: ArrayList<MediaFeature>) : Bundle {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
            arrayOf(
                "_id",
                "localFile",
                "thumbnailFile",
                "microthumbfile"
            ),
            "_id in (" + listPath.joinToString(",") + ") AND " +
                "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)" +
                " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" +
                " AND ( serverStatus IS NULL OR serverStatus = 'custom') ",
            null, null, object : SafeDBUtil.QueryHandler<Bundle> {
                override fun handle(cursor: Cursor?): Bundle {
                    if (cursor == null) {
                        return Bundle.EMPTY
                    }
                    return parserCursor(cursor, listFeature)
                }
            })
    }

    /**
     * First maps each returned media id to a path, then emits one bundle per feature in
     * listFeature order. The output array length always equals listFeature.size, even when some
     * media rows were filtered out.
     */
    private fun parserCursor(cursor: Cursor?, listFeature: ArrayList<MediaFeature>): Bundle {
        val resultMap = HashMap<String, String>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val mediaId = cursor.getString(0)
                val path = cursor.getPath() ?: ""
                resultMap[mediaId] = path
            } while (cursor.moveToNext())
        }

        var index = 0
        val bundles = arrayOfNulls<Bundle>(listFeature.size)
        for (feature in listFeature) {
            val path = resultMap[feature.mediaId.toString()]
            bundles[index] = Bundle().apply {
                // A feature with no found media row or no usable path gets an empty mediaId and
                // path but keeps its scores. For example, feature 7 missing from resultMap yields
                // mediaId "" and path "".
                putString(
                    "mediaId",
                    if (path.isNullOrEmpty()) "" else feature.mediaId.toString()
                )
                putString("path", path ?: "")
                putLong("rowIndex", feature.rowId)
                putInt("version", feature.version)

                // These keys match the column names QualityCursorDataWriter reads, including the
                // iqaComP and iqaBlueType spellings.
                putDouble("score", feature.score)
                putDouble("iqaExpo", feature.iqaExpo)
                putDouble("iqaSatu", feature.iqaSatu)
                putDouble("iqaBala", feature.iqaBala)
                putDouble("iqaNois", feature.iqaNois)
                putDouble("iqaHaze", feature.iqaHaze)
                putDouble("iqaBlur", feature.iqaBlur)
                putDouble("iqaComP", feature.iqaComp)
                putDouble("iqaNima", feature.iqaNima)
                putInt("iqaBlueType", feature.iqaBlurType)

                // A null cluster feature is sent as an empty string rather than as an empty JSON
                // array.
                putString(
                    "clusterFeature",
                    feature.clusterFeature?.run { GsonUtils.toJson(this) } ?: "")
                putInt("resultFlag", feature.featureFlag)
                putLong("clusterGroupId", feature.clusterGroupId)
                putInt(
                    "mediaCalculationType",
                    feature.mediaCalculationType
                )
            }
            ++index
        }
        return Bundle().apply {
            putInt("table_type", 4)
            putString("table_name", "mediaFeature")
            putParcelableArray("queryResult", bundles)
        }
    }

    /**
     * Depends on the column order of the projection in coverToResult. It tries localFile, then
     * thumbnailFile, then microthumbfile, and returns null or empty only when all three are null
     * or empty.
     */
    private fun Cursor.getPath(): String? {
        var path = getString(1)
        if (path.isNullOrEmpty()) {
            path = getString(2)
        }
        if (path.isNullOrEmpty()) {
            path = getString(3)
        }
        return path
    }
}
