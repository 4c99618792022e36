/*
 * Builds journal cards from gallery photos and fills them in with AI-generated text.
 * insertTravelCard groups a trip's photo IDs by time of day and stores an unfinished card with
 * placeholder title and summary and dateFinished set to -1. onGenerateCardCallback walks a card
 * cursor and turns each group's photo tags into a prompt. It asks AIGCUtility for a sub-title per
 * group and for the card's title and summary, then writes them back and sets dateFinished. getTag
 * rebuilds a tag prompt from a finished card for regenerateTitle and regenerateSummary, and error
 * strings containing "ERROR" pass failures between these methods.
 */
package com.miui.gallery.journal.dbEntity

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.AIGCUtility
import com.miui.gallery.journal.db.DBUtils
import com.miui.gallery.journal.db.GalleryBaseDBHelper
import com.miui.gallery.journal.db.GallerySubDBHelper
import com.miui.gallery.journal.db.JournalDBHelper
import com.miui.gallery.journal.db.Point
import com.miui.gallery.journal.edit.JournalEditAIGeneratingDialog
import com.miui.gallery.journal.network.JournalAccountManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class JournalDBEntity {

    val TAG = "JournalDBEntity"

    val TRAVEL_TYPE = 1
    val SPORT_TYPE = 2

    val mApplicationContext: Context


    constructor(context: Context) {
        mApplicationContext = context
    }

    companion object {
        /**
         * Set once in the companion's init block from GalleryApp's context, so every getInstance
         * call returns that same object.
         */
        lateinit var self: JournalDBEntity

        init {
            val context = GalleryApp.sGetAndroidContext()
            self = JournalDBEntity(context)
        }

        fun getInstance(): JournalDBEntity {
            return self
        }
    }

    /**
     * 将形如"[1,2,3,4]"的字符串转换为整数数组。
     *
     * @param arrayString 形如"[1,2,3,4]"的字符串
     * @return 由整数构成的数组
     */
    fun convertArrayStringToArrayInt(arrayString: String): Array<Int> {
        // Strips the first and last characters and all spaces, then splits on commas: "[1, 2, 3]"
        // becomes "1,2,3" and then [1, 2, 3]. For "[]" the split yields one empty string, and
        // toInt throws NumberFormatException.
        var substring = arrayString.substring(1, arrayString.length - 1)
        var split = substring.replace(" ", "")
        return split.split(",").map { it.toInt() }.toTypedArray()
    }

    open fun onGenerateCard() {
        // 先获取卡片数据
        val journalDBHelper = JournalDBHelper.getInstance()
        // A media scene query runs only when the sub database has a MediaScene table, and card
        // data is then queried a second time.
        journalDBHelper.queryCardData(1)

        // 如果有记忆模块，传入记忆数据
        val galleryDBHelper = GallerySubDBHelper.instance
        if (DBUtils.isHaveTable(galleryDBHelper.readableDB, "MediaScene")) {
            galleryDBHelper.queryMediaSceneData()
            journalDBHelper.queryCardData(1)
        }
    }

    open fun onGenerateCardCallback(cursor: Cursor) {
        // The cursor is closed in finally on every exit path, including the early return on a
        // failed AIGC call and a NullPointerException from missing data.
        try {
            // 分析数据库返回的数据，生成卡片内容
            while (cursor.moveToNext()) {
                // Column order here is id, type, title, summary, location, date, contents,
                // dateCreated, dateFinished, isFavorite.
                var cardID = cursor.getInt(0)
                var type = cursor.getInt(1)
                var title = cursor.getString(2)
                var summary = cursor.getString(3)
                var location = cursor.getString(4)
                var date = cursor.getLong(5)
                var contents = cursor.getString(6)
                // dateFinished为-1，代表还没写完
                var dateCreated = cursor.getLong(7)
                var dateFinished = cursor.getLong(8)
                var isFavorite = cursor.getInt(9)

                // Only unfinished cards (dateFinished == -1, as written by insertTravelCard) are
                // processed; finished ones are skipped.
                if (dateFinished != -1L) continue
                var mTitle = ""
                var isAllImageRecognized = true

                val contentsJson = JSONArray(contents)
                val contentsLength = contentsJson.length()
                var tempContentsJsonArray = JSONArray()

                for (i in 0 until contentsLength) {
                    val jsonObject = contentsJson.getJSONObject(i)
                    val mTag = jsonObject.getString("title")
                    val mPics = jsonObject.getString("pics")

                    // 为每个标签集合生成一个副标题
                    val generateAlbumTitle = generateAlbumTitle(mTag, mPics)

                    // 如果检查到其中标签中有error字符串，认为一个标签识别失败
                    val albumTitle = generateAlbumTitle[0]
                    Log.d(TAG, "generateAlbumTitle: $albumTitle")

                    val s = albumTitle.uppercase()
                    // Uppercasing first catches "error" in any letter case.
                    if (s.contains("ERROR")) {
                        isAllImageRecognized = false
                    }

                    // 把各组的标签拼接到一行上，作为卡片的prompt
                    mTitle += generateAlbumTitle[1]

                    val mContentJson = JSONObject()
                    mContentJson.put("contentID", jsonObject.getInt("contentID"))
                    mContentJson.put("title", albumTitle)
                    mContentJson.put("pics", mPics)
                    // Each rewritten group keeps its contentID and pics but its title becomes the
                    // generated sub-title, replacing the prompt prefix from insertTravelCard.
                    tempContentsJsonArray.put(mContentJson)
                }


                // If any group failed, the card stays unfinished, so a later pass can try it
                // again.
                if (!isAllImageRecognized) continue
                // 把tag转换为自然语言
                val newContents = tempContentsJsonArray.toString()
                val result = AIGCUtility.getInstance().initCard(mTitle)

                if (result.contains("ERROR") || result.contains("Error") || result.contains("error")) {
                    Log.w(TAG, "ERROR WHEN GENERATE CARD: $result")
                    // This returns rather than continues, so the cards after this one in the
                    // cursor are not processed on this pass.
                    return
                }

                try {
                    // The first two elements of the AIGC result become title and summary; a
                    // shorter result is caught below and only this card is skipped.
                    title = result[0]
                    summary = result[1]
                    dateFinished = System.currentTimeMillis()
                    Log.d(
                        TAG,
                        "title: $title, summary: $summary, contents: $newContents"
                    )

                    val journalDBHelper = JournalDBHelper.getInstance()
                    val contentValues = ContentValues()
                    contentValues.put("title", title)
                    contentValues.put("summary", summary)
                    contentValues.put("contents", newContents)
                    contentValues.put("dateFinished", dateFinished)
                    // Setting dateFinished here is what marks the card as done, so later passes
                    // skip it and getTag accepts it.
                    journalDBHelper.updateCard(cardID, contentValues)
                    JournalOneTrackHelper.trackGeneratedNewJournal(JournalAccountManager.getUserId())
                } catch (e: ArrayIndexOutOfBoundsException) {
                    Log.e(TAG, "ERROR WHEN GENERATE CARD: ${e.message}")
                    continue
                }
            }
        } catch (exception: NullPointerException) {
            // 数据缺失时直接结束处理
        } finally {
            cursor.close()
        }
    }

    /**
     * 生成相册集合标题
     * @param mTag 标签
     * @param mPics 用于生成标签的相片id集合
     * @return arrayOf<String>(aigc生成的标题, title)
     */
    fun generateAlbumTitle(mTag: String, mPics: String): Array<String> {
        Log.d(TAG, "generateAlbumTitle")

        // split mPics("[1,2,3,4...]") into id strings
        val picsID = mPics.substring(1, mPics.length - 1).replace(" ", "").split(",")
        var title = mTag
        for (id in picsID) {
            val tags = GallerySubDBHelper.instance.getTagsFromId(id.toInt())
            // 如果没有识别到标签，认为所有照片标签识别失败，不生成卡片
            if (tags.contains("[]") || tags == "[]") {
                Log.d(TAG, "tag is null, id: $id")
                return arrayOf("ERROR::Missing Picture TAG", "[ERROR]")
            }
            // With mTag "P" and photo tags "a" and "b", title grows to "Pa,b," and then "Pa,b,]"
            // after the closing bracket below.
            title += "${tags},"
        }
        title += "]"
        val albumTitle = AIGCUtility.getInstance().generateSubAlbumTitle(title)
        val s = albumTitle.uppercase(Locale.getDefault())
        if (s.contains("ERROR")) {
            return arrayOf(
                "ERROR::Missing Picture TAG: $albumTitle",
                "[ERROR]"
            )
        }
        return arrayOf(albumTitle, title)
    }

    /**
     * 插入旅行卡片数据
     */
    @Throws(JSONException::class)
    fun insertTravelCard(
        date: Long,
        photoIds: List<Int>,
        centroid: Point
    ) {
        Log.d(
            TAG,
            "旅行卡片：\n时间: $date\n地点：${centroid.latitude} ${centroid.longitude}\n照片: $photoIds"
        )
        val targetDate = Calendar.getInstance()
        var dateMap = mutableMapOf<Int, Long>()
        var tagMap = mutableMapOf<Int, String>()
        // Dates and tags are read for every photo, but the city lookup stops at the first photo
        // that returns a non-empty city.
        val galleryDBHelper = GallerySubDBHelper.instance
        val galleryBaseDBHelper = GalleryBaseDBHelper.instance
        var city = ""

        for (id in photoIds) {
            val date = galleryBaseDBHelper.getPicDate(id)
            // A duplicate ID in photoIds overwrites its earlier entry, so it appears in at most
            // one group.
            dateMap[id] = date

            val tags = galleryDBHelper.getTagsFromId(id)
            tagMap[id] = tags

            if (city != "")
                continue
            city = galleryBaseDBHelper.getPicCity(id)
        }

        // 对location做简单的处理
        if (!TextUtils.isEmpty(city)) {
            // Drops everything up to the first '/' and the final character, then turns '/' into
            // '·'; "X/A/B/" becomes "A·B". With no '/', indexOf returns -1, so only the last
            // character is dropped.
            city = city.substring(city.indexOf('/') + 1, city.length - 1)
            city = city.replace("//", "/").replace("/", "·")
        }

        val morning = mutableListOf<Int>()
        val afternoon = mutableListOf<Int>()
        val evening = mutableListOf<Int>()
        // The map keeps insertion order, so groups follow photoIds order. Hours 0–11 go to
        // morning, 12–17 to afternoon and 18–23 to evening, and each group takes at most 8 photos,
        // silently dropping the rest.
        for (key in dateMap.keys) {
            targetDate.time = Date(dateMap[key]!!)
            val hour = targetDate.get(Calendar.HOUR_OF_DAY)
            if (hour < 12) {
                if (morning.size >= 8) continue
                morning.add(key)
            } else if (hour < 18) {
                if (afternoon.size >= 8) continue
                afternoon.add(key)
            } else {
                if (evening.size >= 8) continue
                evening.add(key)
            }
        }
        Log.d(
            TAG,
            "morning.size = ${morning.size}\nafternoon.size = ${afternoon.size}\nevening.size = ${evening.size}"
        )

        val newContent = JSONArray()
        // Only non-empty groups get a contentID, numbered from 0 in order; with no morning photos,
        // afternoon gets 0 and evening 1.
        var contentID = 0
        if (morning.size > 0) {
            val newJsonObject = JSONObject()
            newJsonObject.put("contentID", contentID)

            // This prefix is the opening of the tag prompt; generateAlbumTitle appends the photos'
            // tags and a closing bracket to it.
            newJsonObject.put(
                "title",
                "[{时间：早晨，内容："
            )
            newJsonObject.put("pics", morning)
            newContent.put(newJsonObject)
            contentID++
        }

        if (afternoon.size > 0) {
            val newJsonObject = JSONObject()
            newJsonObject.put("contentID", contentID)
            newJsonObject.put(
                "title",
                "[{时间：下午，内容："
            )
            newJsonObject.put("pics", afternoon)
            newContent.put(newJsonObject)
            contentID++
        }

        if (evening.size > 0) {
            val newJsonObject = JSONObject()
            newJsonObject.put("contentID", contentID)
            newJsonObject.put(
                "title",
                "[{时间：晚上，内容："
            )
            newJsonObject.put("pics", evening)
            newContent.put(newJsonObject)
        }

        val newContentString = newContent.toString()

        val journalDBHelper = JournalDBHelper.getInstance()
        val contentValues = ContentValues()
        contentValues.put("type", TRAVEL_TYPE)
        contentValues.put("title", "待定")
        contentValues.put("summary", "待定")
        contentValues.put("location", city)
        contentValues.put("date", date)
        contentValues.put(
            "contents",
            newContentString
        )
        contentValues.put("dateCreated", System.currentTimeMillis())
        // -1 marks the card as unfinished, the condition onGenerateCardCallback selects on.
        contentValues.put("dateFinished", -1L)
        contentValues.put("isFavorite", 0)
        contentValues.put(
            "coordinates",
            "{\"latitude\":${centroid.latitude},\"longitude\":${centroid.longitude}}"
        )
        journalDBHelper.insertCard(contentValues)
    }

    fun getTagsFromPics(picIds: Array<Int>): String {
        val galleryDBHelper = GallerySubDBHelper.instance
        var mTags = "["
        for (id in picIds) {
            mTags += "${galleryDBHelper.getTagsFromId(id)},"
        }
        // Removes the trailing comma only if something was appended; an empty array gives "[]".
        if (mTags.length > 1) {
            mTags = mTags.substring(0, mTags.length - 1)
        }
        mTags += "]"
        return mTags
    }

    /**
     * 按指定格式获取时间
     */
    fun convertTimestampToDateString(timestamp: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(timestamp)
        // Formats in the device's default time zone; the date becomes part of the prompt in
        // getTag.
        return SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    }

    @Throws(JSONException::class)
    fun getTag(cardId: Int, contentId: Int = -1): String {
        val journalDBHelper = JournalDBHelper.getInstance()
        val cursor = journalDBHelper.getCardByID(cardId)
        Log.d(TAG, "cursor.count = ${cursor.count}")
        if (cursor.count == 0) {
            Log.e(TAG, "ERROR:: CARD DOES NOT EXIST")
            cursor.close()
            return "ERROR:: CARD DOES NOT EXIST"
        }
        // Only the last row is read if the cursor returns several.
        cursor.moveToLast()
        val cardID = cursor.getInt(0)
        val type = cursor.getInt(1)
        val title = cursor.getString(2)
        val summary = cursor.getString(3)
        val location = cursor.getString(4)
        val dateStr = convertTimestampToDateString(cursor.getLong(5))
        val content = cursor.getString(6)
        val finished = cursor.getLong(7)
        val favorite = cursor.getInt(8)

        cursor.close()

        if (finished == -1L) {
            Log.e(TAG, "ERROR:: CARD IS NOT FINISHED")
            // The unfinished case returns the same text as a missing card; callers only check that
            // the string contains "ERROR".
            return "ERROR:: CARD DOES NOT EXIST"
        }

        // 汇总各组照片的标签
        val contentJsonArray = JSONArray(content)
        val contentLength = contentJsonArray.length()
        var prompt = "[时间：${dateStr},地点：${location},内容："

        for (i in 0 until contentLength) {
            val jsonObject = contentJsonArray.getJSONObject(i)
            val jIndex = jsonObject.getInt("contentID")
            val jTitle = jsonObject.getString("pics")
            val picToStrings = convertArrayStringToArrayInt(jTitle)
            if (picToStrings.isEmpty()) continue

            // A contentId of -1 (the default) includes every group; otherwise only the group with
            // a matching contentID contributes its tags.
            if (contentId == jIndex || contentId == -1) {
                prompt += "${getTagsFromPics(picToStrings)},"
            }
        }
        // The result looks like "[时间：date,地点：location,内容：[t1,t2],]", one bracketed tag list per
        // included group.
        prompt += "]"
        return prompt
    }

    /**
     * 重新生成title
     */
    @Throws(JSONException::class)
    open fun regenerateTitle(cardId: Int, dialog: JournalEditAIGeneratingDialog) {
        // On an error string the method returns without calling AIGCUtility, so the dialog is not
        // passed on.
        val tag = getTag(cardId)
        if (tag.contains("ERROR")) {
            Log.e(TAG, tag)
            return
        }
        AIGCUtility.getInstance().regenerateTitle(tag, dialog)
    }

    /**
     * 重新生成summary
     */
    @Throws(JSONException::class)
    open fun regenerateSummary(cardId: Int, dialog: JournalEditAIGeneratingDialog) {
        // Same prompt as regenerateTitle; only the AIGCUtility call differs.
        val tag = getTag(cardId)
        if (tag.contains("ERROR")) {
            Log.e(TAG, tag)
            return
        }
        AIGCUtility.getInstance().regenerateSummary(tag, dialog)
    }
}
