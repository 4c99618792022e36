/*
 * Pages through stored OCR results by row id, resolves each result's image sha1 to a cloud media
 * id, and returns the results as a JSON array string in a Bundle. fetchData reads up to
 * "limit_count" rows after "startRowId" and hands them to coverToResult. coverToResult queries
 * CLOUD_URI for the sha1s under a visibility filter, and parserCursor joins the two sets by sha1.
 * Rows without a match keep their rowIndex but get empty mediaId, path and result. Exceptions are
 * logged and give Bundle.EMPTY.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.ui.photoPage.ocr.OcrResult
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONArray
import org.json.JSONObject

internal class OcrDataFetcher: IAlgoDataFetcher {

    /**
     * A non-positive limit returns Bundle.EMPTY at once, without logging.
     */
    override fun fetchData(bundle: Bundle): Bundle {
        var result = Bundle.EMPTY
        val limit = bundle.getInt("limit_count")
        if(limit <= 0)  return result

        var cursor: Cursor? = null
        var startRowId = bundle.getLong("startRowId", -1)
        // Column order here fixes the getString and getLong indices below: 0 text, 1 sha1, 2 path,
        // 3 _id.
        var sql = "SELECT ocr_result,sha1, path, _id FROM ${OcrResult::class.java.simpleName} WHERE _id > $startRowId LIMIT $limit"
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(sql)
            if (cursor?.moveToFirst() == true) {
                val sha1s = arrayListOf<String>()
                val ocrResultList = arrayListOf<OcrResult>()
                do {
                    var ocrResult = cursor.getString(0)
                    // A null OCR text is carried as "" so the JSON output never holds null for it.
                    if(ocrResult.isNullOrEmpty()) ocrResult = ""
                    val sha1 = cursor.getString(1)
                    val path = cursor.getString(2)
                    sha1s.add(sha1)
                    val entity = OcrResult(sha1,ocrResult,0,"",-1, path)
                    // The row id is set after construction from column 3 and is later reported as
                    // rowIndex.
                    entity.rowId = cursor.getLong(3)
                    ocrResultList.add(entity)
                } while (cursor.moveToNext())

                // With no rows the result stays Bundle.EMPTY and nothing is logged.
                result = coverToResult(sha1s, ocrResultList)
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(cursor)
        }
        return result
    }

    private fun coverToResult(sha1s: java.util.ArrayList<String>, ocrResultList : java.util.ArrayList<OcrResult>): Bundle {
        val context = GalleryApp.sGetAndroidContext()
        val projection = arrayOf("_id", "sha1")
        // Each sha1 is wrapped in double quotes, so ["ab","cd"] gives sha1 in ("ab","cd"); the
        // rest of the filter matches the face fetcher's visibility rules.
        val selection = "sha1 in (${sha1s.joinToString(separator = ",") { "\"$it\"" }}) AND " +
                "localGroupId != -1000 AND (" +
                "localFlag IS NULL OR localFlag NOT IN " +
                "(11, 0, -1, 2, 15) OR " +
                "(localFlag=0 AND (" +
                "serverStatus='custom' OR " +
                "serverStatus = 'recovery'" +
                "))) AND ( " +
                "serverStatus IS NULL OR serverStatus = 'custom') "

        val cloudCursor = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, projection, selection, null, null, object : SafeDBUtil.QueryHandler<Bundle?> {
            override fun handle(cursor: Cursor?): Bundle? {
                if (cursor == null) {
                    return Bundle.EMPTY
                }
                return parserCursor(cursor, ocrResultList)
            }
        })
        // A null result from safeQuery makes this !! throw, which fetchData catches and logs
        // before returning Bundle.EMPTY.
        return cloudCursor!!
    }

    /**
     * Maps sha1 to cloud _id; when several cloud rows share a sha1, the last one read wins.
     */
    private fun parserCursor(cursor: Cursor, ocrResultList: java.util.ArrayList<OcrResult>): Bundle {
        val cloudMap = HashMap<String, String?>()
        cursor.apply {
            if (cursor.moveToFirst()) {
                do {
                    cloudMap[cursor.getString(1)] = cursor.getString(0)
                } while (cursor.moveToNext())
            }
        }
        val queryResult = JSONArray()
        for (ocrResult in ocrResultList) {
            var mediaId = cloudMap[ocrResult.sha1] ?: ""
            val jsonObject = JSONObject()
            jsonObject.put("mediaId", mediaId)
            // Path and text are blanked whenever no cloud id was found, so an unmatched entry
            // carries only its rowIndex.
            jsonObject.put("path", if (mediaId.isEmpty()) "" else ocrResult.path)
            jsonObject.put("result", if (mediaId.isEmpty()) "" else ocrResult.ocrResult)
            jsonObject.put("rowIndex", ocrResult.rowId)
            queryResult.put(jsonObject)
        }

        val result = Bundle()
        // The array is sent as one JSON string rather than as Parcelables.
        result.putString("queryResult", queryResult.toString())
        result.putInt("table_type", 0)
        result.putString("table_name", "ocr")
        return result
    }

    companion object {
        private const val TAG = "OcrDataFetcher"
    }
}
