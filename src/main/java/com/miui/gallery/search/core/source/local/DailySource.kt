/*
 * Builds date-based search results and default date tips for the gallery search. A typed query is
 * turned into time values, either by ParseTimeUtil or from NLU parameters. These become SQL
 * selections over date columns. The cloud table is queried, matches are sorted newest first, and
 * the result is one suggestion that opens an album page; the text and ids can also be registered
 * as depend data for AI search. An empty query instead walks a cached cover list (today, nearby
 * holidays, current month, current season), queries the media table for each entry and picks a
 * cover image. The cover list, season and holiday caches are shared state: they are filled on
 * construction or when found empty, and a timer clears them two hours after each fill under the
 * instance lock.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.util.Pair
import com.google.common.collect.Lists
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.AutoTracking
import com.miui.gallery.ktx.addAll
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.LunarSolarConverter
import com.miui.gallery.search.utils.ParseTimeUtil
import com.miui.gallery.search.utils.TimeReg
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.time.Instant
import java.time.LocalDate
import java.time.Month
import java.time.ZoneId
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class DailySource(context: Context) : LocalMergeAILocationDailySource(context) {
    /**
     * Cached season name. It is null until getCurrentSeason computes it, and the clearing timer
     * resets it to null.
     */
    private var mCurrentSeason: String? = null

    /**
     * Cursor columns read by index in getMediaIdsByDateTimeFromMedia: 1 to 3 are path fallbacks, 4
     * is localGroupId and 5 is alias_create_time.
     */
    private val PROJECTION = arrayOf(
            "_id", "localFile", "thumbnailFile", "microthumbfile", "localGroupId", "alias_create_time"
    )
    /**
     * Holiday names falling within seven days of today. An empty list counts as not computed, so a
     * window with no holidays is recomputed on every call.
     */
    var mRecentHolidays: List<String> = emptyList()

    /**
     * Tip texts in a fixed order: index 0 is today as "M-D", then the holidays, then the month,
     * then the season. querySuggestionFromList and getCoverPath rely on the month and season being
     * the last two entries.
     */
    private val mQueryDailyCoverList: MutableList<String> = ArrayList()

    init {
        // Filling here also starts the first two-hour clearing timer.
        initCoverList()
    }

    override fun getName(): String {
        return "DailySource"
    }

    override fun getSectionType(): SearchConstants.SectionType {
        return SearchConstants.SectionType.SECTION_TYPE_DAILY
    }

    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        val searchTypes = super.getSupportSearchTypes()
        // Array plus builds a new array, so the parent's array is left as it was and four more
        // types are appended.
        return searchTypes + SearchConstants.SearchType.SEARCH_TYPE_RESULT +
                SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_FULL +
                SearchConstants.SearchType.SEARCH_TYPE_EXTERNAL_MEDIA +
                SearchConstants.SearchType.SEARCH_TYPE_PRELOAD
    }

    override fun match(queryInfo: QueryInfo?): Boolean {
        return super.match(queryInfo)
    }

    /**
     * Returns null when nothing matches or the NLU parameters are missing. It returns an empty
     * list when the text holds no parsable time, and otherwise a single suggestion.
     */
    public override fun querySuggestion(query: String?, queryInfo: QueryInfo?): List<Suggestion>? {
        logw("start query DailySource", TAG)
        val start = System.currentTimeMillis()
        // A null or empty query never reaches the date parsing and always gets the default tip
        // list.
        if (query.isNullOrEmpty()) {
            // 当用户未输入query时，展示默认tip
            return querySuggestionFromList()
        }
        var searchText: String? = query
        val times: MutableList<String> = ArrayList()
        var addToDependData = false

        // With the NLU flag, the time values come as-is from a comma-separated parameter and the
        // title is the first piece of the time text. If either parameter is null, the search ends
        // with null.
        if (queryInfo?.params?.containsKey("query_nlu_flag") == true) {
            // 如果从NLU进来，则从参数中获取时间点
            val queryNluTimeList = queryInfo.getParam("query_nlu_time_list")
            val queryNluTimeText = queryInfo.getParam("query_nlu_time_text")
            DefaultLogger.i(TAG, "query with nlu, time: $queryNluTimeList")
            if (queryNluTimeList.isNullOrEmpty() && queryNluTimeText.isNullOrEmpty()) return null
            val timeList = queryNluTimeList?.split(",")
            val timeText = queryNluTimeText?.split(",")
            if (timeList.isNullOrEmpty() || timeText.isNullOrEmpty()) return null
            searchText = timeText[0]
            times.addAll(timeList.toList())
            // Depend data is only added when the NLU time text is no longer than the query. For
            // example, a 4-character time text inside an 8-character query qualifies.
            addToDependData = searchText.length <= query.length
            DefaultLogger.w(TAG, "query with nlu, addToDependData: $addToDependData")
        } else {
            // Each parsed key contributes all of its values, and searchText ends as the last key
            // visited.
            val parseMap = ParseTimeUtil.parseTime(query) ?: return ArrayList()
            for ((key, value) in parseMap) {
                times.addAll(value)
                searchText = key
            }
            logi("query date1 first is: $times", TAG)
            addToDependData = true
        }
        val time = System.currentTimeMillis() - start
        logi("query time is: $time", TAG)

        // The selection is built once here and passed on, so getMediaIdsByDateTime does not
        // rebuild it from times.
        val selection = getSelection(times)
        val idList = mutableListOf<String>()
        val mediaIdsByDateTime = getMediaIdsByDateTime(times, selection)
        var path: String? = null
        // The list is already sorted newest first, so path ends up as the newest match's file and
        // becomes the icon.
        mediaIdsByDateTime?.forEach {
            if (path == null) {
                path = it.path
            }
            idList.add(it.mediaId)
        }

        if (idList.isEmpty()) {
            logi("query result is null", TAG)
            return null
        }

        // ignoreAi需要获取数据，所以需要兼容NLU传进来的ignoreAi是null的情况
        if ("1" != queryInfo?.getParam("ignoreAi") && addToDependData) {
            LocalAiSearchHelper.addDependSearchText(searchText!!)
            LocalAiSearchHelper.addDependData(searchText, idList)
        }

        val suggestion = BaseSuggestion()
        suggestion.setSuggestionTitle(searchText)
        suggestion.setSuggestionSubTitle(mContext.getString(R.string.search_title_daily))
        suggestion.setSuggestionIcon(Scheme.FILE.wrap(path))
        suggestion.setSuggestionMediaIds(TextUtils.join(",", idList))
        suggestion.setSectionTypeString(sectionType.getName())
        suggestion.setIntentActionURI(
                GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                        .appendQueryParameter("query", searchText)
                        .appendQueryParameter("media_ids", TextUtils.join(",", idList))
                        .appendQueryParameter("media_cache_ids", "${query}_${searchText}")
                        .appendQueryParameter("id", "2147383644")
                        .appendQueryParameter("search_daily_album", "true")
                        .toString())
        suggestion.setRankInfo(RankInfo.createDefaultRankInfo(1f))
        val costTime = System.currentTimeMillis() - start
        logi("Daily search cost: $costTime ", TAG)
        // Reports the total time since the method started and the number of matched ids.
        val param = HashMap<String, Any>()
        param["tip"] = "403.50.0.1.29467"
        param["duration"] = costTime
        param["count"] = idList.size
        TrackController.trackStats(param)
        return arrayListOf(suggestion)
    }

    companion object {
        private const val TAG = "DailySource"
    }

    /**
     * mediaId is the id as text for joining into lists, and longMediaId is the same id as a number
     * for the tie-break. mixTime holds mixedDateTime and modifyDate holds realDateModified.
     */
    data class DailyTimeSortMedia(
        val mediaId: String,
        val path: String,
        val mixTime: Long,
        val modifyDate: Long,
        val longMediaId: Long
    )

    /**
     * Queries the cloud table with mixQuery, or with a selection built from times when mixQuery is
     * null, and returns rows that have a usable file path.
     */
    fun getMediaIdsByDateTime(times: MutableList<String>, mixQuery: String?): List<DailyTimeSortMedia> {
        val media: List<DailyTimeSortMedia> = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                arrayOf(
                        "_id",
                        "localFile",
                        "thumbnailFile",
                        "microthumbfile",
                        "mixedDateTime",
                        "realDateModified"
                ),
                mixQuery ?: getSelection(times),
                null,
                "mixedDateTime DESC") { cursor: Cursor? ->
            val result: MutableList<DailyTimeSortMedia> = ArrayList()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The path falls back from localFile to thumbnailFile to microthumbfile. A row
                    // with none of them is skipped, and continue in a do-while still runs
                    // moveToNext.
                    var path = cursor.getString(1)
                    if (path.isNullOrEmpty()) {
                        path = cursor.getString(2)
                    }
                    if (path.isNullOrEmpty()) {
                        path = cursor.getString(3)
                    }
                    if (path.isNullOrEmpty()) continue
                    val mediaId = cursor.getLong(0)
                    result.add(
                            DailyTimeSortMedia(
                                    mediaId.toString(),
                                    path,
                                    cursor.getLong(4),
                                    cursor.getLong(5),
                                    mediaId
                            )
                    )
                } while (cursor.moveToNext())
            }
            result
        }

        if (media.isNotEmpty()) {
            // Sorts newest first by mixedDateTime. Ties go to the larger realDateModified, then to
            // the larger id. For example, equal times with modify dates 100 and 200 put the 200
            // row first.
            Collections.sort(media, Comparator { o1, o2 ->
                if (o1 == null || o2 == null) return@Comparator 0
                val diff = o1.mixTime.compareTo(o2.mixTime)
                // 如果拍照时间一样，使用修改时间排序，如果修改时间相同，则使用文件id排序
                if (diff == 0 && o1.modifyDate != o2.modifyDate) {
                    -o1.modifyDate.compareTo(o2.modifyDate)
                } else if (diff == 0) {
                    -o1.longMediaId.compareTo(o2.longMediaId)
                } else {
                    -diff
                }
            })
        }
        logd("id size is ${media.size}", TAG)
        return media
    }

    @Synchronized
    fun querySuggestionFromList(): List<Suggestion> {
        val start = System.currentTimeMillis()
        val result: MutableList<Suggestion> = Lists.newArrayList()
        if (mQueryDailyCoverList.isEmpty()) {
            logd("mQueryDailyCoverList is Empty", TAG);
            initCoverList()
        }
        for (i in 0..<mQueryDailyCoverList.size) {
            val time = System.currentTimeMillis()
            val parseMap: Map<String, List<String>>?
            if (i == 0){
                val list = ArrayList<String>()
                for (yearsAgo in 0..20) {
                    list.addAll(TimeReg.constructCalendarTime(Calendar.getInstance(), LocalDate.now().year - yearsAgo, 0))
                }
                val key = mQueryDailyCoverList[i].replace("-0", "月").replace("-", "月") + "日"
                parseMap = linkedMapOf(key to list)
            } else {
                // Holiday, month and season texts are parsed like typed queries. A text that does
                // not parse produces no tip.
                parseMap = ParseTimeUtil.parseTime(mQueryDailyCoverList[i])
            }
            if (parseMap == null) {
                continue
            }
            val times = ArrayList<String>()
            var searchText: String = mQueryDailyCoverList[i]
            for ((key, value) in parseMap) {
                times.addAll(value)
                // Outside Chinese locales, today's title becomes dotted, for example "6月15日"
                // becomes "6.15", and the other title rules are skipped.
                if (i == 0 && Locale.SIMPLIFIED_CHINESE != Locale.getDefault() && Locale.TRADITIONAL_CHINESE != Locale.getDefault()) {
                    searchText = key.replace("月", ".").replace("日", "")
                    continue
                }
                // 如果是当月、当季，就把标题改一下
                if (i == mQueryDailyCoverList.size - 2) {
                    searchText = mContext.resources.getStringArray(R.array.month)[LocalDate.now().monthValue - 1].toString()
                    continue
                } else if (i == mQueryDailyCoverList.size - 1) {
                    // Season array indexes: 0 is March to May, 1 is June to August, 2 is September
                    // to November and 3 is December to February.
                    searchText = when (LocalDate.now().month) {
                        Month.MARCH, Month.APRIL, Month.MAY -> {
                            mContext.resources.getStringArray(R.array.season)[0].toString()
                        }
                        Month.JUNE, Month.JULY, Month.AUGUST -> {
                            mContext.resources.getStringArray(R.array.season)[1].toString()
                        }
                        Month.SEPTEMBER, Month.OCTOBER, Month.NOVEMBER -> {
                            mContext.resources.getStringArray(R.array.season)[2].toString()
                        }
                        Month.DECEMBER, Month.JANUARY, Month.FEBRUARY -> {
                            mContext.resources.getStringArray(R.array.season)[3].toString()
                        }
                        else -> {
                            mContext.resources.getStringArray(R.array.season)[-1].toString()
                        }
                    }
                    continue
                }
                // Holiday tips take the last parsed key as their title.
                searchText = key
            }
            val suggestion = BaseSuggestion()
            logi("title is $searchText", TAG)
            // The same selection string is used for the query and passed in the intent as
            // querySelection, so the album page can repeat it.
            val selection = getNormalDataSelection(times)
            val idList = mutableListOf<String>()
            // The index i is passed as the type so getCoverPath can tell month and season tips
            // apart from the others.
            val mediaIdsByDateTime = getMediaIdsByDateTimeFromMedia(times, i, selection)
            val path = mediaIdsByDateTime.first
            idList.addAll(mediaIdsByDateTime.second)
            // A tip with no media is dropped, so the result can hold fewer entries than the cover
            // list.
            if (idList.isEmpty()) {
                val tmp = System.currentTimeMillis() - time
                logi("query result is null, time is: $tmp", TAG)
                continue
            } else {
                suggestion.setSuggestionTitle(searchText)
                suggestion.setSuggestionIcon(Scheme.FILE.wrap(path))
                suggestion.setSuggestionMediaIds(TextUtils.join(",", idList))
                if (i == 0) {
                    suggestion.setIntentActionURI(GalleryContract.Common.URI_TODAY_OF_YEAR.buildUpon().toString())
                } else {
                    suggestion.setIntentActionURI(
                            GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                                    .appendQueryParameter("querySelection", selection)
                                    .appendQueryParameter("query", searchText)
                                    .appendQueryParameter("media_ids", TextUtils.join(",", idList))
                                    .appendQueryParameter("id", "2147383644")
                                    .appendQueryParameter("search_daily_album", "true")
                                    .toString())
                }
                result.add(suggestion)
            }
            val tmp = System.currentTimeMillis() - time
            logi("query $searchText time is: $tmp", TAG)
        }
        val param = HashMap<String, Any>()
        param["tip"] = "403.20.0.1.33373"
        // The count reported is the size of the cover list, not the number of suggestions
        // returned.
        param["count"] = mQueryDailyCoverList.size
        param["ref_tip"] = AutoTracking.getRef()
        TrackController.trackExpose(param)
        val time = System.currentTimeMillis() - start
        logi("query time is: $time", TAG)
        return result
    }

    /**
     * Returns a Pair of cover path and media ids, ordered by alias_create_time descending. The
     * cover comes from getCoverPath; if that is null or empty, it falls back to the first row's
     * resolved path.
     */
    fun getMediaIdsByDateTimeFromMedia(times: List<String>, type: Int, mixQuery: String?): Pair<String?, List<String>> {
        val map = mutableMapOf<Long, String?>()
        var path: String? = null
        val media: List<String> = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI,
                PROJECTION,
                mixQuery ?: getNormalDataSelection(times),
                null,
                "alias_create_time DESC "
        ) { cursor: Cursor? ->
            val result: MutableList<String> = ArrayList()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    var filePath: String? = cursor.getString(1)
                    if (filePath.isNullOrEmpty()) {
                        filePath = cursor.getString(2)
                    }
                    if (filePath.isNullOrEmpty()) {
                        filePath = cursor.getString(3)
                    }
                    // path keeps the first row's resolved path even when that path is null or
                    // empty.
                    if (path == null) {
                        path = filePath
                    }
                    // Rows whose localGroupId is 2 are stored with a null path, so getCoverPath
                    // can never pick them. Rows sharing a create time overwrite each other's entry
                    // but keep their first position in the map.
                    if (cursor.getLong(4) != 2L) {
                        map[cursor.getLong(5)] = filePath
                    } else {
                        map[cursor.getLong(5)] = null
                    }
                    result.add(
                            cursor.getInt(0).toString()
                    )
                } while (cursor.moveToNext())
                cursor.close()
            }
            result
        }
        logd("id size is ${media.size}", TAG)
        // The map keeps insertion order, which is newest create time first, and getCoverPath
        // relies on that order.
        val coverPath = getCoverPath(map, type)
        return Pair(if (coverPath.isNullOrEmpty()) path else coverPath, media)
    }

    /**
     * For ordinary tips, returns the first non-null path in insertion order. For the last two list
     * positions (month and season), it first keeps only the earliest time of each local year, with
     * years in order of first appearance. For example, keys for 2024-06-20, 2024-06-01 and
     * 2023-06-10 leave 2024-06-01 and then 2023-06-10 as candidates.
     */
    fun getCoverPath(map: MutableMap<Long, String?>, type: Int): String? {
        var keys: Collection<Long> = map.keys
        if (type >= mQueryDailyCoverList.size - 2) {
            keys = map.keys.groupBy { millis ->
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime().year
            }.values.map { group ->
                group.minOrNull()
            }.filterNotNull()
        }
        for (time in keys) {
            if (map[time] != null) {
                return map[time]
            }
        }
        return null
    }

    /**
     * Pairs consecutive values as half-open [start, end) ranges on alias_create_time and ORs them
     * together; an unpaired trailing value is ignored. For example, ["100","200","300","400"]
     * gives two ranges, 100 to 200 and 300 to 400.
     */
    fun getNormalDataSelection(times: List<String>): String {
        var selection: String? = null
        var start: String? = null
        var end: String? = null
        for (i in times.indices) {
            if (i % 2 == 0) {
                start = times[i]
            } else {
                end = times[i]
            }
            if (start != null && end != null) {
                selection = if (selection == null) {
                    "(alias_create_time >= $start AND alias_create_time < $end)"
                } else {
                    selection + " OR (alias_create_time >= $start AND alias_create_time < $end)"
                }
                start = null
                end = null
            }
        }
        logd("selection is $selection", TAG)
        // Also requires sha1 to be set, the item to be neither hidden nor in the rubbish, and
        // localGroupId not to be -1000.
        return "($selection) AND sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000"
    }

    /**
     * The mode depends on the count of values. An odd count treats each value as a date text
     * matched by suffix with LIKE, and a value containing strftime is inserted as a raw clause. An
     * even count treats the values as dateTaken ranges.
     */
    fun getSelection(times: MutableList<String>): String {
        var selection: String? = null
        if (times.size % 2 != 0) {
            for (i in times.indices) {
                // The strftime format is chosen by length: more than 7 characters uses Y-m-d (for
                // example "2023-05-01"), 6 or 7 uses Y-m, 5 uses m-d (for example "05-01"), 4 uses
                // Y, and anything shorter uses Y-m.
                if (selection == null) {
                    selection = if (times[i].contains("strftime"))
                        "(" + times[i]
                    else if (times[i].length > 7)
                        "(strftime(\"%Y-%m-%d\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                    else if (times[i].length > 5)
                        "(strftime(\"%Y-%m\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                    else if (times[i].length > 4)
                        "(strftime(\"%m-%d\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                    else if (times[i].length == 4)
                        "(strftime(\"%Y\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                    else
                        "(strftime(\"%Y-%m\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                } else selection += if (times[i].contains("strftime"))
                    " OR (" + times[i]
                else if (times[i].length > 7)
                    " OR strftime(\"%Y-%m-%d\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                else if (times[i].length > 5)
                    " OR strftime(\"%Y-%m\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                else if (times[i].length > 4)
                    " OR strftime(\"%m-%d\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                else if (times[i].length == 4)
                    " OR strftime(\"%Y\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
                else
                    " OR strftime(\"%Y-%m\", dateTaken/1000, 'unixepoch', 'localtime') LIKE '%" + times[i] + "'"
            }
        } else {
            // Pairs values as [start, end) ranges on dateTaken, as in getNormalDataSelection, but
            // quoted.
            var start: String? = null
            var end: String? = null
            for (i in times.indices) {
                if (i % 2 == 0) {
                    start = times[i]
                } else {
                    end = times[i]
                }
                if (start != null && end != null) {
                    selection = if (selection == null) {
                        "((dateTaken >= '$start' AND dateTaken < '$end')"
                    } else {
                        selection + " OR (dateTaken >= '$start' AND dateTaken < '$end')"
                    }
                    start = null
                    end = null
                }
            }
        }
        logd("selection is $selection", TAG)
        // The ")" here closes the "(" opened by the first clause. The filters require sha1, drop
        // localGroupId -1000, the listed localFlag values and other server statuses, and drop
        // albums at DCIM/ScreenRecorder or with attribute bit 16 or 2048 set.
        return "$selection) AND sha1 NOT NULL AND localGroupId != -1000 AND localFlag NOT IN(-1,2,11,15,19) AND (serverStatus IS NULL OR serverStatus = '' OR serverStatus = 'custom') AND localGroupId NOT IN ( SELECT _id FROM album WHERE localPath IS \"DCIM/ScreenRecorder\" OR attributes & 16 = 16 OR attributes & 2048 = 2048)"
    }

    fun getHolidayDates(defaultTime: LocalDate): Map<LocalDate, String> {
        // Maps each date to its localized name for the year of defaultTime. Any later put on the
        // same date replaces the earlier name.
        val map = mutableMapOf(
                LocalDate.of(defaultTime.year, 1, 1) to mContext.resources.getString(R.string.the_new_years_day),
                LocalDate.of(defaultTime.year, 4, 4) to mContext.resources.getString(R.string.solar_term_clear_and_bright),
                LocalDate.of(defaultTime.year, 2, 14) to mContext.resources.getString(R.string.the_valentines_day),
                LocalDate.of(defaultTime.year, 3, 8) to mContext.resources.getString(R.string.the_international_womens_day),
                LocalDate.of(defaultTime.year, 5, 1) to mContext.resources.getString(R.string.the_labour_day),
                LocalDate.of(defaultTime.year, 6, 1) to mContext.resources.getString(R.string.the_childrens_day),
                LocalDate.of(defaultTime.year, 10, 1) to mContext.resources.getString(R.string.the_national_day),
                LocalDate.of(defaultTime.year, 12, 24) to mContext.resources.getString(R.string.the_christmas_eve),
                LocalDate.of(defaultTime.year, 12, 25) to mContext.resources.getString(R.string.the_christmas_day),
                LocalDate.of(defaultTime.year, 12, 31) to mContext.resources.getString(R.string.new_year_eve)
        )

        // Mother's Day, Father's Day and Thanksgiving come from TimeReg as "Y-M-D" strings, and
        // all three parts are used.
        val mother = TimeReg.constructMotherDay(defaultTime.year).split("-")
        map[LocalDate.of(mother[0].toInt(), mother[1].toInt(), mother[2].toInt())] = mContext.resources.getString(R.string.mather_day)

        val father = TimeReg.constructFatherDay(defaultTime.year).split("-")
        map[LocalDate.of(father[0].toInt(), father[1].toInt(), father[2].toInt())] = mContext.resources.getString(R.string.father_day)

        val year = LunarSolarConverter.Lunar(defaultTime.year, 1, 1, false)
        val lantern = LunarSolarConverter.Lunar(defaultTime.year, 1, 15, false)
        val dragon = LunarSolarConverter.Lunar(defaultTime.year, 5, 5, false)
        val sevens = LunarSolarConverter.Lunar(defaultTime.year, 7, 7, false)
        val midAutumn = LunarSolarConverter.Lunar(defaultTime.year, 8, 15, false)
        // Lunar dates of lunar year defaultTime.year are converted to solar dates using the solar
        // year the converter returns. The eve is one day before the solar date of lunar new year.
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(year).getSolarYear(), LunarSolarConverter.lunarToSolar(year).getSolarMonth(), LunarSolarConverter.lunarToSolar(year).getSolarDay()).minusDays(1)] = mContext.resources.getString(R.string.the_eve_of_the_spring_festival)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(year).getSolarYear(), LunarSolarConverter.lunarToSolar(year).getSolarMonth(), LunarSolarConverter.lunarToSolar(year).getSolarDay())] = mContext.resources.getString(R.string.the_spring_festival)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(lantern).getSolarYear(), LunarSolarConverter.lunarToSolar(lantern).getSolarMonth(), LunarSolarConverter.lunarToSolar(lantern).getSolarDay())] = mContext.resources.getString(R.string.the_lantern_festival)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(dragon).getSolarYear(), LunarSolarConverter.lunarToSolar(dragon).getSolarMonth(), LunarSolarConverter.lunarToSolar(dragon).getSolarDay())] = mContext.resources.getString(R.string.the_dragon_boat_festival)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(sevens).getSolarYear(), LunarSolarConverter.lunarToSolar(sevens).getSolarMonth(), LunarSolarConverter.lunarToSolar(sevens).getSolarDay())] = mContext.resources.getString(R.string.the_night_of_sevens)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(midAutumn).getSolarYear(), LunarSolarConverter.lunarToSolar(midAutumn).getSolarMonth(), LunarSolarConverter.lunarToSolar(midAutumn).getSolarDay())] = mContext.resources.getString(R.string.the_mid_autumn_festival)

        // For the equinoxes and solstices, only the month and day parts from TimeReg are used; the
        // year is always defaultTime.year.
        val spring = TimeReg.constructSpringEquinoxDay(defaultTime.year).split("-")
        map[LocalDate.of(defaultTime.year, spring[1].toInt(), spring[2].toInt())] = mContext.resources.getString(R.string.solar_term_vernal_equinox)

        val summer = TimeReg.constructSummerSolsticeDay(defaultTime.year).split("-")
        map[LocalDate.of(defaultTime.year, summer[1].toInt(), summer[2].toInt())] = mContext.resources.getString(R.string.solar_term_summer_solstice)

        val autumn = TimeReg.constructAutumnalEquinoxDay(defaultTime.year).split("-")
        map[LocalDate.of(defaultTime.year, autumn[1].toInt(), autumn[2].toInt())] = mContext.resources.getString(R.string.solar_term_autumn_equinox)

        val winter = TimeReg.constructWinterSolsticeDay(defaultTime.year).split("-")
        map[LocalDate.of(defaultTime.year, winter[1].toInt(), winter[2].toInt())] = mContext.resources.getString(R.string.solar_term_winter_solstice)

        map[LocalDate.of(defaultTime.year, 3, 12)] = mContext.resources.getString(R.string.the_arbor_day)
        map[LocalDate.of(defaultTime.year, 4, 1)] = mContext.resources.getString(R.string.the_fools_day)
        map[LocalDate.of(defaultTime.year, 10, 31)] = mContext.resources.getString(R.string.halloween)

        val thanks = TimeReg.constructThanksDay(defaultTime.year).split("-")
        map[LocalDate.of(thanks[0].toInt(), thanks[1].toInt(), thanks[2].toInt())] = mContext.resources.getString(R.string.thanksgiving_day)

        val nine = LunarSolarConverter.Lunar(defaultTime.year, 9, 9, false)
        val laba = LunarSolarConverter.Lunar(defaultTime.year, 12, 8, false)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(nine).getSolarYear(), LunarSolarConverter.lunarToSolar(nine).getSolarMonth(), LunarSolarConverter.lunarToSolar(nine).getSolarDay())] = mContext.resources.getString(R.string.the_double_ninth_festival)
        map[LocalDate.of(LunarSolarConverter.lunarToSolar(laba).getSolarYear(), LunarSolarConverter.lunarToSolar(laba).getSolarMonth(), LunarSolarConverter.lunarToSolar(laba).getSolarDay())] = mContext.resources.getString(R.string.the_laba_festival)

        return map
    }

    /**
     * Computes the Chinese season name once from the current month and caches it until the
     * clearing timer resets it. The text is later parsed by ParseTimeUtil.
     */
    fun getCurrentSeason(): String {
        if (mCurrentSeason != null) {
            return mCurrentSeason!!
        }
        mCurrentSeason = when (LocalDate.now().month) {
            Month.MARCH, Month.APRIL, Month.MAY -> "春季"
            Month.JUNE, Month.JULY, Month.AUGUST -> "夏季"
            Month.SEPTEMBER, Month.OCTOBER, Month.NOVEMBER -> "秋季"
            Month.DECEMBER, Month.JANUARY, Month.FEBRUARY -> "冬季"
            else -> "未知季节"
        }
        return mCurrentSeason!!
    }

    /**
     * Returns the names of holidays from seven days before today through seven days after, both
     * ends included, in map insertion order. When the window crosses a year boundary, the adjacent
     * year's holidays are merged in too. For example, on December 28 the window reaches January 4,
     * so next year's New Year's Day counts.
     */
    fun getRecentHolidays(): List<String> {
        if (mRecentHolidays.isNotEmpty()) {
            return mRecentHolidays
        }
        val defaultTime = LocalDate.now()
        val lastWeek = defaultTime.minusDays(7)
        val nextWeek = defaultTime.plusDays(7)
        val weekRage = lastWeek .. nextWeek
        val holidays: MutableMap<LocalDate, String> = mutableMapOf()
        if (defaultTime.year - lastWeek.year == 1) {
            DefaultLogger.w(TAG, "getRecentHolidays: fetch past year holidays")
            holidays.addAll(getHolidayDates(lastWeek))
        }
        holidays.addAll(getHolidayDates(defaultTime))
        if (nextWeek.year - defaultTime.year == 1) {
            DefaultLogger.w(TAG, "getRecentHolidays: fetch next year holidays")
            holidays.addAll(getHolidayDates(nextWeek))
        }
        val filteredHolidays = holidays.filter { (date, _) -> date in weekRage }.map { (_, holidayName) -> holidayName }
        mRecentHolidays = filteredHolidays
        DefaultLogger.d(TAG, "getRecentHolidays: mRecentHolidays size is ${mRecentHolidays.size}" )
        return mRecentHolidays
    }

    /**
     * Month and day without zero padding, for example June 5 gives "6-5".
     */
    fun getTodayDate(): String {
        val date = LocalDate.now()
        return String.format("%s-%s", date.monthValue, date.dayOfMonth)
    }

    @Synchronized
    fun initCoverList() {
        mQueryDailyCoverList.add(getTodayDate())
        // 增加节日tip
        for (holiday in getRecentHolidays()) {
            mQueryDailyCoverList.add(holiday)
        }
        // 增加当前月tip
        mQueryDailyCoverList.add("${LocalDate.now().monthValue}月")
        // 增加当前季节tip
        mQueryDailyCoverList.add(getCurrentSeason())
        // 为了防止以后月份、季节变更，需要刷新tip，2小时后清空tip
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // Locks the DailySource instance, not the TimerTask, so the clear is mutually
                // exclusive with the synchronized methods.
                synchronized(this@DailySource) {
                    mQueryDailyCoverList.clear()
                    mCurrentSeason = null
                    mRecentHolidays = emptyList()
                }
            }
        }, 2 * 60 * 60 * 1000L)
    }
}
