/*
 * Reads and writes journal cards in the Card table through DBUtils and turns rows into
 * JournalEntity objects. updateJournalList writes title, summary, favorite and picture groups back
 * by row id. getJournalList reads finished cards in id order and builds each entity with
 * packageToBean, which drops cards whose groups yield no pictures. getPicGroups parses the stored
 * contents JSON, resolves each media id to a local file path and keeps the JSON order of groups.
 */
package com.miui.gallery.journal.db

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.miui.gallery.journal.model.JournalEntity
import com.miui.gallery.journal.model.PicEntity
import com.miui.gallery.journal.utils.DateUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 日记数据库帮助类
 */
class DBHelper {
    private var TAG = "DBHelper"
    /**
     * Taken once per instance from the singleton helper; updates also go through this handle.
     */
    private var mDB = JournalDBHelper.getInstance().readableDatabase

    /**
     * 更新日记列表
     */
    fun updateJournalList(journalList: MutableList<JournalEntity>?) {
        // A null or empty list returns without touching the table.
        if (journalList == null || journalList.size == 0) {
            return
        }

        journalList.forEach() {
            //更新入库
            val contentValues = ContentValues()
            val index = it.id
            val title = it.title
            val summary = it.summary
            val favorite = if (it.isFavorite) 1 else 0

            contentValues.put("title", title)
            contentValues.put("summary", summary)
            contentValues.put("isFavorite", favorite)

            val picGroups = it.picGroups

            // An entity with no groups leaves the contents column unchanged, since that key is
            // never put.
            if (picGroups.isNotEmpty()) {
                val contents = JSONArray()

                for ((keyName, value) in picGroups.entries) {
                    val jsonObject = JSONObject()
                    // Each group's contentID is the groupId of its last picture and stays null for
                    // an empty group; for example, pictures with groupIds 4 and 4 give 4.
                    var contentID:Int? = null

                    val pics = ArrayList<Int>()

                    for (item in value) {
                        contentID = item.groupId
                        pics.add(item.mediaId)
                    }

                    jsonObject.put("contentID", contentID)
                    jsonObject.put("title", keyName)
                    // getPicGroups reads pics back as text, strips the brackets and splits on ",
                    // ", so the written form of this field must match that layout.
                    jsonObject.put("pics", pics)

                    contents.put(jsonObject)
                }

                contentValues.put("contents", contents.toString())
            }

            // Rows are matched by entity id, so an entity without a Card row changes nothing;
            // DBUtils returns -1 when the handle is null or the update throws.
            val rows = DBUtils.updateData(mDB, "Card", contentValues, "_id = ?", arrayOf(index.toString()))

            Log.d(TAG, "update rows: $rows")
        }
    }

    /**
     * 获取日记列表
     */
    fun getJournalList(): MutableList<JournalEntity> {
        var journalList = mutableListOf<JournalEntity>()
        // Returns an empty list when there is no handle or when isHaveTable reports false, which
        // also covers a Card table with no rows.
        if (mDB == null || !DBUtils.isHaveTable(mDB!!, "Card")) {
            Log.d(TAG, "getJournalList null")
            return journalList
        }

        // Selects only rows whose dateFinished is not -1, ordered by _id ascending. The handler
        // fills the outer journalList, and the method returns that list rather than the query's
        // result.
        DBUtils.queryData(mDB, "Card", arrayOf("_id", "type", "title", "summary", "coordinates", "date", "contents", "dateCreated", "dateFinished", "isFavorite", "location"),"dateFinished != -1", null, null, null, "_id ASC" ,object : DBUtils.QueryHandler<List<JournalEntity>>{
            override fun handle(cursor: Cursor?): List<JournalEntity> {
                while (cursor != null && cursor.moveToNext()) {
                    try {
                        val index = cursor.getInt(0)
                        val type = cursor.getInt(1)
                        val title = cursor.getString(2)
                        val summary = cursor.getString(3)
                        val coordinates = cursor.getString(4)
                        val date = cursor.getLong(5)
                        val contents = cursor.getString(6)
                        val dateCreated = cursor.getLong(7)
                        val dateFinished = cursor.getLong(8)
                        val isFavorite = cursor.getInt(9)
                        val location = cursor.getString(10)

                        // Repeats the selection's rule as a guard for each row.
                        if (dateFinished == -1L) {
                            continue
                        }

                        val journal = packageToBean(index, type, title, summary, location, coordinates, date, contents, dateCreated, dateFinished, isFavorite)

                        if (journal != null) {
                            journalList.add(journal)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "queryException: $e.message")
                    }
                }
                return journalList
            }
        })

        return journalList
    }

    /**
     * 组装JournalBean
     */
    fun packageToBean(_id: Int, type: Int, title: String?, summary: String?, location: String?, coordinates: String?, date: Long, contents: String?, dateCreated: Long, dateFinished: Long, isFavorite: Int): JournalEntity? {
        var latitude:String? = null
        var longitude:String? = null

        //解析坐标
        if (!TextUtils.isEmpty(coordinates)) {
            // Coordinates are a JSON object, and missing keys give empty strings; with no
            // coordinates at all, the position text reads "null,null".
            val jsonObject = JSONObject(coordinates!!)
            latitude = jsonObject.optString("latitude")
            longitude = jsonObject.optString("longitude")
        }

        //解析contents，没有内容的就不显示
        val picGroups = getPicGroups(contents)
        if (picGroups.isEmpty()) {
            return null
        }

        return JournalEntity(_id, type, title, summary, location, "$latitude,$longitude",
            isFavorite != 0,
        "${DateUtils.timestampToMMdd(date)} ${DateUtils.timestampToWeekday(date)}",
            dateCreated, dateFinished, picGroups)
    }

    /**
     * 获取推荐图组
     */
    fun getPicGroups(contents: String?): MutableMap<String, List<PicEntity>> {
        // Groups keep the order of the JSON array; a duplicate title replaces the earlier group's
        // pictures but keeps its first position.
        val groups = linkedMapOf<String, List<PicEntity>>()//用LinkedHashMap能保证有序

        if (TextUtils.isEmpty(contents)) {
            return groups
        }

        // Invalid JSON or a non-object element throws out of this method, and getJournalList's
        // catch then skips the whole row.
        val jsonArray = JSONArray(contents!!)

        val count = jsonArray.length()

        for (i in 0 until count) {
            val jsonObject = jsonArray[i] as JSONObject

            // optInt gives 0 when contentID is absent.
            val contentID = jsonObject.optInt("contentID")
            val title = jsonObject.optString("title")

            //title为空就不显示
            if (TextUtils.isEmpty(title)) {
                continue
            }

            val pics = mutableListOf<PicEntity>()

            pics.toString()

            val picsJson = jsonObject.optString("pics")
            if (TextUtils.isEmpty(picsJson)) {
                continue
            } else {
                // For example, "[12, 15]" gives ids 12 and 15; a non-numeric piece makes toInt
                // throw.
                val picIds = picsJson.replace("[", "").replace("]", "").split(", ")
                val size = picIds.size

                for (i in 0 until size) {
                    val mediaId = picIds[i].toInt()
                    // Each id is resolved separately through a new GalleryBaseDBHelper, and the
                    // storage prefix is rewritten before the check below.
                    val localFile = GalleryBaseDBHelper().getLocalFileFromId(mediaId)
                        //路径前缀替换为/sdcard
                        .replace("/storage/emulated/0", "/sdcard")
                    if (TextUtils.isEmpty(localFile) || ("FILE DOES NOT EXIST" == localFile)) {
                        continue
                    }
                    // The picture index is the 1-based position in the id list, so skipped files
                    // leave gaps; for example, if the second of three ids is skipped, the indexes
                    // are 1 and 3.
                    pics.add(PicEntity(contentID, i + 1, mediaId, localFile))
                }
            }

            // Groups with no resolvable pictures are left out.
            if (pics.size > 0) {
                groups[title] = pics
            }
        }

        return groups
    }
}
