/*
 * Finds which time phrases return media through the "DailySource" search source and caches each
 * phrase's media ids in a companion map shared by all callers. The phrase set is fixed when the
 * class loads and depends on whether the build is international. getAvailableTimeList runs
 * queryTimeMedia for each phrase and keeps those with a non-empty result. Cached phrases skip the
 * source query; clearData empties the cache so the next calls query again.
 */
package com.miui.gallery.search.guideword.utils

import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.context.SearchContext
import com.miui.gallery.search.core.source.local.DailySource
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeGuideWordHelper {

    companion object {
        private const val TAG = "TimeGuideWordHelper"
        val FIRST_LEVEL_TIME = arrayListOf("去年", "前年")
        private val MOUTH_TIME = arrayListOf("上个月")
        val SEASON_TIME = arrayListOf("春天", "夏天", "秋天", "冬天")
        private val FESTIVAL_TIME = arrayListOf("元旦节", "情人节", "妇女节", "劳动节", "儿童节", "国庆节", "圣诞节", "平安夜", "母亲节", "父亲节", "植树节", "万圣节", "感恩节", "腊八节", "跨年夜")
        private val CHINESE_FESTIVAL_TIME = arrayListOf("520", "光棍节", "除夕", "春节", "元宵节", "端午节", "七夕节", "中秋节", "清明节", "重阳节", "春分", "夏至", "秋分", "冬至")
        /**
         * International builds check the two year phrases plus twelve month labels; other builds
         * check the year, month, season and both festival lists.
         */
        private val ALL_TIME_TAG = if (BaseBuildUtil.isInternational()) FIRST_LEVEL_TIME.plus(arrayListOf("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")) else FIRST_LEVEL_TIME.plus(MOUTH_TIME).plus(SEASON_TIME).plus(FESTIVAL_TIME).plus(CHINESE_FESTIVAL_TIME)

        /**
         * Maps a query phrase to the media ids from its first suggestion.
         */
        private val timeMediaListCache = mutableMapOf<String, List<String>>()

        /**
         * 获取所有有结果的时间词
         * @param timeList 要检测的时间词列表
         */
        fun getAvailableTimeList(timeList: List<String> = ALL_TIME_TAG): List<String> {
            // Filters a separate copy of the input list rather than the list passed in.
            val dummySet = arrayListOf<String>().apply { addAll(timeList) }
            val preTime = System.nanoTime()

            val result = dummySet.filter {
                queryTimeMedia(it).isNotEmpty()
            }
            // Logs the elapsed time in nanoseconds.
            DefaultLogger.i(TAG, "getAllAvailableTime:cost time is ${System.nanoTime() - preTime}")
            return result
        }

        /**
         * 获取具体时间下面的媒体
         */
        fun queryTimeMedia(query: String): ArrayList<String> {
            // On a cache miss, if the source is missing or not a DailySource, the method returns
            // an empty list.
            val dailySource = SearchContext.getInstance().sources.getSource("DailySource")
            val dummyMediaList = timeMediaListCache[query]
            val mediaList = arrayListOf<String>()
            // An empty cached list counts as a miss, so the source is asked again.
            if (dummyMediaList?.isNotEmpty() == true) {
                mediaList.addAll(dummyMediaList)
            } else if (dailySource is DailySource) {
                // Builds a result-type query with "ignoreAi" set to "1", and uses only the first
                // suggestion returned.
                val result = dailySource.querySuggestion(query, QueryInfo.Builder().addParam("query", query)
                        .setSearchType(SearchConstants.SearchType.SEARCH_TYPE_RESULT).addParam("ignoreAi", "1").build())
                if (result?.isNotEmpty() == true) {
                    val suggestion = result[0]
                    if (suggestion is BaseSuggestion) {
                        // The suggestion's comma-joined ids are split, so "12,15" becomes ["12",
                        // "15"]; that same list object is both cached and returned.
                        mediaList.addAll(suggestion.suggestionMediaIds!!.split(","))
                        timeMediaListCache[query] = mediaList
                        DefaultLogger.w(TAG, "queryTimeMedia: $query search result is ${mediaList.size}")
                    }
                }
            }
            return mediaList
        }

        fun getCurrentYear(): String {
            // Four-digit year of the current date in the default locale.
            return SimpleDateFormat("yyyy", Locale.getDefault()).format(Date())
        }

        fun clearData() {
            timeMediaListCache.clear()
        }
    }

}
