/*
 * Builds SQL selections over the gallery cloud table and turns their results into "on this day"
 * data: items from earlier years on the same month-day, a month-day range, or the nearest day of
 * year. Each public query pairs a selection builder with SafeDBUtil.safeQuery and one of three
 * QueryHandlers. The id handler collects ids, the update handler counts rows and distinct places,
 * and the normal handler builds items, sorts them, folds burst shots through foldMedias and trims
 * them to a count. Every selection extends BASE_SELECTION, drops items dated after the current
 * time, and filters on the month_day, year and dayofyear aliases computed in PROJECTION.
 */
package com.miui.gallery.card.scenario

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Pair
import com.miui.gallery.card.scenario.time.LocationScenario
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.provider.cache.BurstInfo
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

object TodayOfYearUtils {

    /**
     * Handlers read columns by index, so this order is part of the contract. month_day, year and
     * dayofyear are computed by SQLite from mixedDateTime, divided by 1000 to turn milliseconds
     * into Unix seconds, in local time. The selections below filter and order on these aliases.
     */
    private val PROJECTION = arrayOf(
            "_id",                      //0
            "localGroupId",                   //1
            "mixedDateTime",                  //2
            "dateModified",                   //3
            "location",                      //4
            "address",                   //5
            "localFile",                      //6
            "thumbnailFile",                 //7
            "source_pkg",                  //8
            "strftime('%m-%d', mixedDateTime/1000, 'unixepoch', 'localtime') as month_day",                               //9
            "strftime('%Y', mixedDateTime/1000, 'unixepoch', 'localtime') as year",                                      //10
            "microthumbfile",                       //11
            "serverStatus",            //12
            "size",                       //13
            "albumId",                       //14
            "title",                       //15
            "mimeType",                       //16
            "strftime('%j', datetime(mixedDateTime/1000, 'unixepoch','localtime')) as dayofyear", //17
            "exifOrientation",   //18
            "sha1",                       //19
            "exifImageWidth",            // 20
            "exifImageLength",             // 21
    )
    /**
     * Matches groups that are user-created albums and have none of the bits of the attribute mask
     * set.
     */
    private val CONDITION_PHOTO_IN_USER_ALBUM: String = "(localGroupId IN (SELECT _id" +
            " FROM album" +
            " WHERE " + InternalContract.Album.ALIAS_USER_CREATE_ALBUM +
            " AND attributes & 2064 = 0))"
    /**
     * Requires a sha1 and excludes group -1000. Rows with localFlag 0 pass only when serverStatus
     * is custom or recovery. Group 1 passes as is, while items in user albums pass only with a
     * non-empty camera model or with both GPS coordinates.
     */
    private val BASE_SELECTION =
            "sha1 NOT NULL AND" +
                    " (localGroupId!=-1000)" + " AND" +
                    " (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" + " AND" +
                    " ((localGroupId = 1) OR (" + CONDITION_PHOTO_IN_USER_ALBUM + " AND ((exifModel NOT NULL AND exifModel != '') OR (exifGPSLatitude NOT NULL AND exifGPSLatitude != '' AND exifGPSLongitude NOT NULL AND exifGPSLongitude != '')))" + ")"


    /**
     * The current time is read when the string is built, so the upper bound is fixed per query.
     * When selectedDate is not today's month-day, this year's items on it are kept.
     */
    private fun getTodaySelection(selectedDate: String, today: String): String {
        val current = DateUtils.getCurrentTimeMillis()
        DefaultLogger.d("TodayOfYearUtils", "day is $selectedDate, today is $today")
        // LIKE '%'+selectedDate is a suffix match on the "MM-dd" month_day. The last line drops
        // rows whose "yyyy-MM-dd" equals today (this year's), and mixedDateTime < now drops
        // future-dated items.
        return (BASE_SELECTION + " AND " +
                "mixedDateTime < " + current + "  AND " +
                "month_day LIKE '%" + selectedDate + "' AND " +
                "year || '-' || month_day != '" + today + "' " + "ORDER BY " +
                "mixedDateTime DESC")
    }

    /**
     * Matches one exact "MM-dd" in every year but the given one. Both values are compared as text,
     * the same way strftime writes them.
     */
    private fun getTodayOfYearSelection(day: String, year: String): String {
        val current = DateUtils.getCurrentTimeMillis()
        DefaultLogger.d("TodayOfYearUtils", "getTodayOfYearSelection day is $day, year is $year")
        return (BASE_SELECTION + " AND " +
                "mixedDateTime < " + current + "  AND " +
                "month_day = '" + day + "' AND " +
                "year != '" + year + "' " + "ORDER BY " +
                "mixedDateTime DESC")
    }

    /**
     * Returns items of other years whose month-day lies in the inclusive range, newest first.
     */
    private fun getTodayOfYearRangeSelection(startDay: String, endDay: String, year: String): String {
        val current = DateUtils.getCurrentTimeMillis()
        var betweenSelection = " AND " +
                "month_day BETWEEN '" + startDay + "' AND '" + endDay + "'"

        // Zero-padded "MM-dd" strings sort like dates, so start > end means the range crosses year
        // end. For example, "12-30".."01-02" becomes "12-30".."12-31" OR "01-01".."01-02". Equal
        // ends fall to the single BETWEEN and match one day.
        if (startDay.compareTo(endDay) > 0) {
            betweenSelection = " AND (" +
                    "month_day BETWEEN '" + startDay + "' AND '12-31' OR " +
                    "month_day BETWEEN '01-01' AND '" + endDay + "')"
        }
        DefaultLogger.d("TodayOfYearUtils", "startDay is $startDay, endDay is $endDay, year is $year betweenSql: $betweenSelection")
        return (BASE_SELECTION + " AND " +
                "mixedDateTime < " + current + "  AND " +
                "year != '" + year + "'" + betweenSelection + " " + "ORDER BY " +
                "mixedDateTime DESC")
    }

    /**
     * Uses the default time zone and locale calendar, giving 1..366.
     */
    fun getDayOfYear(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(time)
        return calendar[Calendar.DAY_OF_YEAR]
    }

    /**
     * Keeps other years' items that have some file to show, ordered by circular distance in day of
     * year from time.
     */
    private fun getPreviousYearSelection(year: String, time: Long): String {
        DefaultLogger.d("TodayOfYearUtils", "getPreviousYearSelection year is $year")
        val current = DateUtils.getCurrentTimeMillis()
        val dayOfYear = getDayOfYear(time)
        // dayofyear is zero-padded text such as "003", and SQLite converts it to a number in the
        // arithmetic. For dayOfYear 3 and a row on day 364, ABS gives 361 and 366 - 361 gives 5,
        // so the row ranks as 5 days away.
        return (BASE_SELECTION + " AND " +
                "mixedDateTime < " + current + "  AND " +
                "year != '" + year + "'" + " AND dayofyear IS NOT NULL " +
                " AND (" +
                "(localFile IS NOT NULL " +
                "AND localFile != '')" + "  " +
                "OR (thumbnailFile IS NOT NULL " +
                "AND thumbnailFile != '')" + "  " +
                "OR (microthumbfile IS NOT NULL " +
                "AND microthumbfile != '')" + ")  " +
                "ORDER BY " + " MIN(ABS(dayofyear - " + dayOfYear + "), 366 - ABS(dayofyear - " + dayOfYear + "))" + "  " + "ASC")
    }


    /**
     * Returns every matching id with no row limit, newest first.
     */
    @JvmStatic
    fun getDayPicIdsByDate(context: Context?, selectedDate: String, today: String): List<String> {
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, PROJECTION, getTodaySelection(selectedDate, today), null, null, TodayOfYearIdHandler())
    }

    /**
     * Returns (number of matching rows, number of distinct places) over the same rows as
     * getDayPicIdsByDate.
     */
    @JvmStatic
    fun updateTodayOfYearPicAndLocationNum(context: Context?, selectedDate: String, today: String): Pair<Int, Int> {
        DefaultLogger.d("TodayOfYearUtils", "TodayOfYearPicAndLocationNum")
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, PROJECTION, getTodaySelection(selectedDate, today), null, null, TodayOfYearUpdateHandler())
    }

    /**
     * The URI caps the query at 100 rows. The handler then folds burst shots and keeps at most
     * count entries, sorted by closeness to today's month-day.
     */
    @JvmStatic
    fun getTodayOfYearInfoByDay(context: Context?, monthDay: String, count: Int): TodayOfYearInfo {
        val year = DateUtils.getYear(DateUtils.getCurrentTimeMillis()).toString()
        DefaultLogger.d("TodayOfYearUtils", "getTodayOfYearInfoByDay")
        return SafeDBUtil.safeQuery(context, UriUtil.appendLimit(GalleryContract.Cloud.CLOUD_URI, 100), PROJECTION, getTodayOfYearSelection(monthDay, year), null, null, TodayOfYearInfoNormalHandler(count))
    }

    /**
     * Issues three queries against the same month-day and merges them into one TodayOfYearInfo.
     * The current time is read separately by each step.
     */
    @JvmStatic
    fun getTodayOfYearInfoByToday(context: Context?, count: Int): TodayOfYearInfo {
        val monthDay = DateUtils.getMonthDay(DateUtils.getCurrentTimeMillis())
        DefaultLogger.d("TodayOfYearUtils", "getTodayOfYearInfoByToday monthDay = $monthDay")
        val info = getTodayOfYearInfoByDay(context, monthDay!!, count)
        // The ids and counts that the detail page opens with, picked as that page picks them for today.
        val today = DateUtils.getYear(DateUtils.getCurrentTimeMillis()).toString() + "-" + monthDay
        info.itemIds = getDayPicIdsByDate(context, monthDay, today)
        val picAndLocation = updateTodayOfYearPicAndLocationNum(context, monthDay, today)
        info.picCount = picAndLocation.first
        info.locCount = picAndLocation.second
        return info
    }

    @JvmStatic
    fun getTodayOfYearPreviousYear(context: Context?, count: Int, time: Long = DateUtils.getCurrentTimeMillis()): TodayOfYearInfo {
        val year = DateUtils.getYear(DateUtils.getCurrentTimeMillis()).toString()
        DefaultLogger.d("TodayOfYearUtils", "getTodayOfYearPreviousYear")
        return SafeDBUtil.safeQuery(context, UriUtil.appendLimit(GalleryContract.Cloud.CLOUD_URI, 20), PROJECTION, getPreviousYearSelection(year, time), null, null, TodayOfYearInfoNormalHandler(count, time, false))
    }

    @JvmStatic
    fun getTodayOfYearInfoRange(context: Context?, startDay: String, endDay: String, count: Int): TodayOfYearInfo {
        val year = DateUtils.getYear(DateUtils.getCurrentTimeMillis()).toString()
        DefaultLogger.d("TodayOfYearUtils", "getTodayOfYearInfoRange")
        return SafeDBUtil.safeQuery(context, UriUtil.appendLimit(GalleryContract.Cloud.CLOUD_URI, 20), PROJECTION, getTodayOfYearRangeSelection(startDay, endDay, year), null, null, TodayOfYearInfoNormalHandler(count))
    }

    @JvmStatic
    fun getDayPicIdsRange(context: Context?, startDay: String, endDay: String): List<String> {
        val year = DateUtils.getYear(DateUtils.getCurrentTimeMillis()).toString()
        DefaultLogger.d("TodayOfYearUtils", "getDayPicIdsRange")
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, PROJECTION, getTodayOfYearRangeSelection(startDay, endDay, year), null, null, TodayOfYearIdHandler())
    }

    fun isVideo(mMimeType: String): Boolean {
        return !TextUtils.isEmpty(mMimeType) && BaseFileMimeUtil.isVideoFromMimeType(mMimeType)
    }

    /**
     * Groups burst shots into one entry while keeping first-appearance order. An item is skipped
     * when its id equals the id of the previously accepted item, so only adjacent duplicates are
     * dropped.
     */
    fun foldMedias(medias: List<TodayOfYearItemInfo>): List<TodayOfYearItemInfo> {
        val itemList = ArrayList<ArrayList<TodayOfYearItemInfo>>()
        val keyBurstMap = HashMap<Long, ArrayList<TodayOfYearItemInfo>>()
        var lastAlbumId: Long = -1
        medias.forEach {
            if (it.id != null && it.id == lastAlbumId) {
                DefaultLogger.e("TodayOfYearUtils", "Detected duplicate item: $it")
            } else {
                lastAlbumId = it.id!!
                // A burstGroupKey above zero marks a burst member; every other item becomes a
                // one-element group.
                if (it.burstGroupKey > 0L) {
                    // 连拍组在首次出现的位置建组，同组照片归入该组
                    keyBurstMap.computeIfAbsent(it.burstGroupKey) { _ ->
                        val group = ArrayList<TodayOfYearItemInfo>()
                        itemList.add(group)
                        group
                    }.add(it)
                } else {
                    itemList.add(arrayListOf(it))
                }
            }
        }

        // Second pass turns each group into one output entry, in the order the groups were
        // created.
        val newItemList: MutableList<TodayOfYearItemInfo> = ArrayList(itemList.size)
        for (infos: ArrayList<TodayOfYearItemInfo> in itemList) {
            if (infos.size > 1) {
                val newInfos = ArrayList<TodayOfYearItemInfo>()
                var coverIndex: Int = 0
                var coverBurstIndex: Int = Int.MIN_VALUE
                // The cover is the member with the highest burstIndex, and on ties the earliest
                // one, because the test is strictly greater. For indexes 2, 5, 5 the cover is
                // position 1.
                infos.forEachIndexed { index, it ->
                    if (it.burstIndex > coverBurstIndex) {
                        coverIndex = index
                        coverBurstIndex = it.burstIndex
                    }
                    newInfos.add(it)
                }
                val coverTodayOfYearItemInfo = newInfos[coverIndex]

                // A new entry copies the cover's fields and carries every member in
                // todayOfYearItemInfos, so the inputs themselves are left unchanged.
                val newItem = TodayOfYearItemInfo().apply {
                    filePath = coverTodayOfYearItemInfo.filePath
                    todayOfYearItemInfos = newInfos
                    id = coverTodayOfYearItemInfo.id
                    size = coverTodayOfYearItemInfo.size
                    time = coverTodayOfYearItemInfo.time
                    burstGroupKey = coverTodayOfYearItemInfo.burstGroupKey
                    burstIndex = coverTodayOfYearItemInfo.burstIndex
                    diffWithToday = coverTodayOfYearItemInfo.diffWithToday
                    mimeType = coverTodayOfYearItemInfo.mimeType
                    orientation = coverTodayOfYearItemInfo.orientation
                    sha1 = coverTodayOfYearItemInfo.sha1
                    width = coverTodayOfYearItemInfo.width
                    height = coverTodayOfYearItemInfo.height

                }

                newItemList.add(newItem)
            } else {
                val todayOfYearItemInfo: TodayOfYearItemInfo = infos.first()
                // A lone burst member still gets a one-element member list so it has the same
                // shape as a folded group. Plain items pass through unchanged.
                if (todayOfYearItemInfo.burstGroupKey > 0) {
                    todayOfYearItemInfo.todayOfYearItemInfos = mutableListOf(todayOfYearItemInfo)
                    newItemList.add(todayOfYearItemInfo)
                } else {
                    newItemList.add(todayOfYearItemInfo)
                }
            }
        }

        return newItemList


    }

    /**
     * Collects column 0 of each row as a string. A null or empty cursor gives an empty list.
     */
    class TodayOfYearIdHandler : SafeDBUtil.QueryHandler<List<String>> {
        override fun handle(cursor: Cursor?): List<String> {
            val result = ArrayList<String>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getInt(0).toString())
                } while (cursor.moveToNext())
            }
            DefaultLogger.d("TodayOfYearUtils", "get today of year ids result: $result")
            return result
        }
    }

    /**
     * Counts all rows, but only rows with an empty source_pkg add places.
     */
    class TodayOfYearUpdateHandler : SafeDBUtil.QueryHandler<Pair<Int, Int>> {
        override fun handle(cursor: Cursor?): Pair<Int, Int> {
            val cityList = ArrayList<String>()
            val locationNum: Int
            val cityName: StringBuilder = StringBuilder()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row with a location and no address contributes the raw location string,
                    // which is added after the loop. A row with both contributes the city name
                    // derived from the location right away.
                    val location = cursor.getString(4)
                    val address = cursor.getString(5)
                    if (TextUtils.isEmpty(cursor.getString(8))) {
                        //自有数据
                        if (!TextUtils.isEmpty(location) && TextUtils.isEmpty(address)) {
                            cityList.add(location)
                        } else if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(address)) {
                            if (!cityName.toString().contains(LocationScenario.getCityNameFromLoaction(location))) {
                                cityName.append(",").append(LocationScenario.getCityNameFromLoaction(location))
                            }
                        }
                    }
                } while (cursor.moveToNext())

                for (city in cityList) {
                    // Duplicates are avoided with a substring check on the joined names.
                    if (!cityName.toString().contains(city)) {
                        cityName.append(",").append(city)
                    }
                }
                // Names are appended with a leading comma, so ",A,B" splits into "", "A", "B", and
                // 3 - 1 = 2 places. An empty builder splits into one empty string, giving 0.
                locationNum = cityName.toString().split(",").toTypedArray().size - 1
                DefaultLogger.d("TodayOfYearUtils", "update today of year location num result%d,%d", cursor.count, locationNum)
                // The first value is the total row count, including rows skipped for places.
                return Pair(cursor.count, locationNum)
            } else {
                DefaultLogger.d("TodayOfYearUtils", "update today of year location num result 0")
                return Pair(0, 0)
            }
        }
    }

    /**
     * count caps the folded entries returned, specifiedTime is the reference date for
     * diffWithToday, and isSort decides whether to re-sort by that difference or keep the cursor's
     * order.
     */
    class TodayOfYearInfoNormalHandler(
            private val count: Int,
            private val specifiedTime: Long = DateUtils.getCurrentTimeMillis(),
            private val isSort: Boolean = true,
    ) : SafeDBUtil.QueryHandler<TodayOfYearInfo> {
        override fun handle(cursor: Cursor?): TodayOfYearInfo {
            val todayOfYearInfo = TodayOfYearInfo()
            val itemInfos = ArrayList<TodayOfYearItemInfo>()
            var todayTime: Long = 0
            var videoCount = 0
            // Both the reference and each row are parsed as "MM-dd" only, so they share the
            // default year and zone, and the difference depends on month and day alone. For
            // example, "01-05" against a reference of "01-02" gives 3 days in milliseconds.
            val simpleDateFormat = SimpleDateFormat("MM-dd", Locale.US)
            //指定日期
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(specifiedTime)
            val month = "%02d".format(calendar[Calendar.MONTH] + 1)
            val day = "%02d".format(calendar[Calendar.DAY_OF_MONTH])
            val currentDateTime = simpleDateFormat.parse("$month-$day")
            if (currentDateTime != null) {
                todayTime = currentDateTime.time
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.position >= cursor.count) {
                        DefaultLogger.d("TodayOfYearUtils", "cursor.position out of bounds")
                        break
                    }
                    // The path falls back from localFile to thumbnailFile to microthumbfile. Rows
                    // with no path or no month_day are skipped.
                    var filePath =
                            if (TextUtils.isEmpty(cursor.getString(6))) cursor.getString(7)
                            else cursor.getString(6)
                    DefaultLogger.d("TodayOfYearUtils", "filePath:$filePath")
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = cursor.getString(11) //小图
                    }
                    val monthDay = cursor.getString(9)
                    if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(monthDay)) {
                        val backFile = TodayOfYearItemInfo().apply {
                            this.filePath = filePath
                            id = cursor.getLong(0)
                            // time comes from dateModified, not from mixedDateTime, the column the
                            // queries filter on.
                            time = cursor.getLong(3)
                            size = cursor.getLong(13)
                            // A missing or non-numeric album id becomes null before it is passed
                            // to the burst lookup.
                            val albumId: Long? = cursor.getString(14)?.toLongOrNull()
                            val title = cursor.getString(15)
                            mimeType = cursor.getString(16)
                            orientation = cursor.getInt(18)
                            sha1 = cursor.getString(19)
                            width = cursor.getLong(20)
                            height = cursor.getLong(21)
                            // videoCount counts every accepted row, before folding and before the
                            // count cap, so it can exceed the number of entries returned.
                            if (isVideo(mimeType!!)) {
                                videoCount++
                            }
                            // When no burst info is produced, burstGroupKey and burstIndex keep
                            // the item's defaults and the item is not grouped.
                            BurstInfo.generateBurstInfo(albumId, title, mimeType)?.let {
                                burstGroupKey = it.mGroupKey;
                                burstIndex = it.mBurstIndex
                            }
                            val date = simpleDateFormat.parse(monthDay)
                            var otherDateTime: Long = 0
                            if (date != null) {
                                otherDateTime = date.time
                            }
                            diffWithToday = abs(otherDateTime - todayTime)
                        }
                        itemInfos.add(backFile)
                    }
                } while (cursor.moveToNext())
            }
            // The sort is stable, so items with equal differences keep the cursor's newest-first
            // order.
            if (!itemInfos.isEmpty() && isSort) {
                // 按与指定日期的差值升序排序
                itemInfos.sortWith { o1, o2 -> o1.diffWithToday.compareTo(o2.diffWithToday) }
            }

            // Folding runs after sorting, so each burst group sits where its closest member was. A
            // count larger than the list keeps everything.
            val foldedInfos = TodayOfYearUtils.foldMedias(itemInfos)
            todayOfYearInfo.itemInfo = if (foldedInfos.isNotEmpty())
                foldedInfos.subList(0, min(count, foldedInfos.size))
            else
                listOf()

            todayOfYearInfo.videoCount = videoCount

            return todayOfYearInfo
        }
    }


    /**
     * Result of one query run. itemInfo stays null until a handler sets it, and the other counts
     * stay 0 unless the caller fills them.
     */
    class TodayOfYearInfo {
        var itemInfo: List<TodayOfYearItemInfo>? = null
        var videoCount = 0
        /**
         * No code here changes this flag from true.
         */
        var isToday = true
        /** Today's items of earlier years, all of them, for the detail page; null until the query fills it. */
        var itemIds: List<String>? = null
        /**
         * Number of rows matched by the detail-page query, filled by getTodayOfYearInfoByToday.
         */
        var picCount = 0
        /** The number of distinct places among them. */
        var locCount = 0
    }
}
