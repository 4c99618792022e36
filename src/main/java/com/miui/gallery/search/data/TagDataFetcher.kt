/*
 * Reads a page of scene-tag rows from the table named after MediaScene and returns them in a
 * Bundle as one JSON array string, with a fixed table type and name. The caller passes a row count
 * and a start row id, and only rows whose _id is above that id are read. After all rows are read,
 * fetchData hands the collected media ids to filterMediaId, which shrinks that list in place to
 * the ids the cloud table query returns. Rows whose media id was removed stay in the output, but
 * their mediaId and path are set to empty strings.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.MediaScene
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONArray
import org.json.JSONObject

class TagDataFetcher : IAlgoDataFetcher {

    override fun fetchData(bundle: Bundle): Bundle {
        // A missing, zero or negative count returns Bundle.EMPTY before any query runs.
        val query = bundle.getInt("limit_count", 0)
        if (query <= 0) {
            return Bundle.EMPTY
        }
        // With the default of -1, the condition _id > -1 starts from the lowest ids; for example
        // startRowId 100 with limit_count 50 reads at most 50 rows with _id from 101 up.
        val startRow = bundle.getLong("startRowId", -1)
        val sql =
                "SELECT _id,sceneTag, confidence, mediaId, mediaPath, leftTopX,leftTopY,rightBottomX,rightBottomY,point_position, result_flag, startTime, endTime FROM ${MediaScene::class.java.simpleName}" +
                        " WHERE _id > $startRow LIMIT $query"
        var cursor: Cursor? = null
        // Assigned only after every row has been converted, so a query with no rows or any thrown
        // exception leaves the caller with Bundle.EMPTY.
        var result: Bundle = Bundle.EMPTY
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(sql)
            if (cursor?.moveToFirst() == true) {
                val jsonArray = JSONArray()
                val tempJsonList = ArrayList<JSONObject>()
                val mediaIdList = ArrayList<Int>()
                do {
                    val jsonObject = JSONObject()
                    // Column indexes follow the SELECT order: 0 _id, 1 sceneTag, 2 confidence, 3
                    // mediaId, 4 mediaPath, 5 to 8 the box corners, 9 point_position, 10
                    // result_flag, 11 startTime, 12 endTime.
                    val mediaId = cursor.getInt(3)
                    mediaIdList.add(mediaId)
                    jsonObject.put("mediaId", mediaId)
                    jsonObject.put("path", cursor.getString(4))
                    jsonObject.put("sceneTag", cursor.getString(1))
                    // rowIndex carries the row's _id, the same value that startRowId is compared
                    // against.
                    jsonObject.put("rowIndex", cursor.getInt(0))
                    jsonObject.put("confidence", cursor.getDouble(2))
                    jsonObject.put("leftTopX", cursor.getDouble(5))
                    jsonObject.put("leftTopY", cursor.getDouble(6))
                    jsonObject.put("rightBottomX", cursor.getDouble(7))
                    jsonObject.put("rightBottomY", cursor.getDouble(8))
                    jsonObject.put("pointPosition", cursor.getString(9))
                    jsonObject.put("resultFlag", cursor.getInt(10))
                    jsonObject.put("startTime", cursor.getDouble(11))
                    jsonObject.put("endTime", cursor.getDouble(12))
                    tempJsonList.add(jsonObject)
                } while (cursor.moveToNext())
                // Must run after the loop, because it needs every id of the page and removes
                // entries from mediaIdList in place.
                filterMediaId(mediaIdList)
                for (json in tempJsonList) {
                    val id = json.getInt("mediaId")
                    // Several rows can share one mediaId, and each is checked on its own; if ids 5
                    // and 7 were read and only 5 is returned by the cloud query, every row with 7
                    // gets empty mediaId and path.
                    if (!mediaIdList.contains(id)) {
                        json.put("mediaId", "")
                        json.put("path", "")
                    }
                    jsonArray.put(json)
                }
                result = Bundle().apply {
                    putString("queryResult", jsonArray.toString())
                    putInt("table_type", 1)
                    putString("table_name", "tag")
                }
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed; the cursor is still closed in finally.
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(cursor)
        }
        return result
    }

    companion object {
        private const val TAG = "TagDataFetcher"
    }

	// 去除不在云表里的数据
    fun filterMediaId(mediaList: ArrayList<Int>) {
        // double check whether the media is available
        SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf("_id"),
                "_id in (${mediaList.joinToString(",")}) AND " +
                        "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ( serverStatus IS NULL OR serverStatus = 'custom') ",
                null, null,
                object : SafeDBUtil.QueryHandler<Bundle> {
                    // The cursor is used only to trim mediaList, and the return value is always
                    // null.
                    override fun handle(cursor: Cursor?): Bundle? {
                        // A count equal to the list size leaves the list untouched; duplicate ids
                        // make the list longer than the distinct ids the query returns, so such
                        // lists go through the filtering below.
                        if (cursor != null && cursor.count != mediaList.size) {
                            if (!cursor.moveToFirst()) {
                                // No matching row means no id is kept, so every row's mediaId and
                                // path will be blanked.
                                mediaList.clear()
                            } else {
                                // A set of returned ids gives fast lookups while the list is
                                // scanned.
                                val dbIdList = LinkedHashSet<Int>()
                                do {
                                    dbIdList.add(cursor.getInt(0))
                                } while (cursor.moveToNext())
                                val removeList = ArrayList<Int>()
                                mediaList.forEach {
                                    if (!dbIdList.contains(it)) {
                                        removeList.add(it)
                                    }
                                }
                                if (removeList.isNotEmpty()) {
                                    // removeAll removes every occurrence, so an id read twice is
                                    // dropped from both places.
                                    mediaList.removeAll(removeList.toSet())
                                }
                            }
                        }
                        return null
                    }
                })
    }
}
