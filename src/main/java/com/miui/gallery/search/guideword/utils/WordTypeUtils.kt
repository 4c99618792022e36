/*
 * Groups guide words by a type key, which is one or two WordType values joined by a comma. Each
 * compound key maps to a join-word array and to a display label. The same keys drive a random
 * fetch limit, an in-place ordering that moves tag words last, and a SQL selection that filters
 * guide-word rows. Lookups return null for keys missing from a map: TAG_TYPE has a label but no
 * join words, and the ONLY_ keys have neither.
 */
package com.miui.gallery.search.guideword.utils

import android.text.TextUtils
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.BaseSeasonDayPartWordFactory
import com.miui.gallery.search.guideword.DoublePeopleWordFactory
import com.miui.gallery.search.guideword.PeopleLocationWordFactory
import com.miui.gallery.search.guideword.TimeLocationWordFactory
import com.miui.gallery.search.guideword.WordType
import com.miui.gallery.search.guideword.YearSeasonWordFactory
import com.miui.gallery.util.BaseBuildUtil
import java.util.Collections
import java.util.Comparator

class WordTypeUtils {
    companion object {
        /**
         * Keys are values joined by a comma with no spaces, and a pair of equal values repeats the
         * value, as in DOUBLE_PEOPLE_TYPE. The maps and the SQL selection compare whole strings,
         * so a key must match the stored wordType exactly.
         */
        val TIME_LOCATION_TYPE = "${WordType.TIME.value},${WordType.LOCATION.value}"
        val PEOPLE_LOCATION_TYPE = "${WordType.PEOPLE.value},${WordType.LOCATION.value}"
        val DOUBLE_PEOPLE_TYPE = "${WordType.PEOPLE.value},${WordType.PEOPLE.value}"
        val YEAR_SEASON_TYPE = "${WordType.TIME_YEAR.value},${WordType.TIME_SEASON.value}"
        val SEASON_MORNING_TYPE = "${WordType.TIME_SEASON.value},${WordType.TIME_MORNING.value}"
        val SEASON_AFTERNOON_TYPE =
            "${WordType.TIME_SEASON.value},${WordType.TIME_AFTERNOON.value}"
        val SEASON_NIGHT_TYPE = "${WordType.TIME_SEASON.value},${WordType.TIME_NIGHT.value}"
        val SEASON_EVENING_TYPE = "${WordType.TIME_SEASON.value},${WordType.TIME_EVENING.value}"
        val SEASON_NOON_TYPE = "${WordType.TIME_SEASON.value},${WordType.TIME_NOON.value}"
        val TAG_TYPE = "${WordType.TAG.value}"
        val ONLY_LOCATION_TYPE = "${WordType.ONLY_LOCATION.value}"
        val ONLY_DAILY_TYPE = "${WordType.ONLY_DAILY.value}"

        val ABOUT_PEOPLE_TYPE = arrayListOf(PEOPLE_LOCATION_TYPE, DOUBLE_PEOPLE_TYPE)

        /**
         * linkedMapOf keeps insertion order for iteration, and all five season/day-part keys point
         * to the same JOIN_WORD array.
         */
        val JOIN_WORD_BY_TYPE = linkedMapOf<String, Array<String>>().apply {
            put(TIME_LOCATION_TYPE, TimeLocationWordFactory.JOIN_WORDS)
            put(PEOPLE_LOCATION_TYPE, PeopleLocationWordFactory.JOIN_WORDS)
            put(DOUBLE_PEOPLE_TYPE, DoublePeopleWordFactory.JOIN_WORDS)
            put(YEAR_SEASON_TYPE, YearSeasonWordFactory.JOIN_WORD)
            put(SEASON_MORNING_TYPE, BaseSeasonDayPartWordFactory.JOIN_WORD)
            put(SEASON_AFTERNOON_TYPE, BaseSeasonDayPartWordFactory.JOIN_WORD)
            put(SEASON_NIGHT_TYPE, BaseSeasonDayPartWordFactory.JOIN_WORD)
            put(SEASON_NOON_TYPE, BaseSeasonDayPartWordFactory.JOIN_WORD)
            put(SEASON_EVENING_TYPE, BaseSeasonDayPartWordFactory.JOIN_WORD)
        }

        val JOIN_WORD_LABEL_BY_TYPE = linkedMapOf<String, String>().apply {
            put(TIME_LOCATION_TYPE, "时间*地点")
            put(PEOPLE_LOCATION_TYPE, "人物*地点")
            put(DOUBLE_PEOPLE_TYPE, "人物*人物")
            put(YEAR_SEASON_TYPE, "年 * 季节")
            put(SEASON_MORNING_TYPE, "季节 * 上午（早上）")
            put(SEASON_AFTERNOON_TYPE, "季节 * 下午")
            put(SEASON_NIGHT_TYPE, "季节 * 晚上")
            put(SEASON_NOON_TYPE, "季节 * 中午")
            put(SEASON_EVENING_TYPE, "季节 * 傍晚")
            put(TAG_TYPE, "标签")
        }

        /**
         * Returns null for TAG_TYPE, ONLY_LOCATION_TYPE, ONLY_DAILY_TYPE or any unknown string.
         */
        fun getJoinWordArrayByType(wordType: String): Array<String>? {
            return JOIN_WORD_BY_TYPE[wordType]
        }

        fun getJoinWordLabel(wordType: String): String? {
            return JOIN_WORD_LABEL_BY_TYPE[wordType]
        }

        /**
         * The value is fixed when the companion initialises and also serves as the first choice in
         * both limit arrays below.
         */
        val GUIDE_WORD_SHOW_LOW_COUNT = if (BaseBuildUtil.isPad()) 14 else 4

        private val RANDOM_LIMIT = arrayOf(GUIDE_WORD_SHOW_LOW_COUNT, 5, 6)

        private val PAD_RANDOM_LIMIT = arrayOf(GUIDE_WORD_SHOW_LOW_COUNT, 15, 16)


        /**
         * Math.random() is in [0,1), so multiplying by the size 3 and truncating gives index 0, 1
         * or 2, never 3. For example, 0.7 × 3 = 2.1 gives index 2, which is 6 on a phone or 16 on
         * a pad.
         */
        fun randomFetchLimit(): Int {
            val limitArr = if (BaseBuildUtil.isPad()) PAD_RANDOM_LIMIT else RANDOM_LIMIT
            return limitArr[(Math.random() * limitArr.size).toInt()]
        }

        /**
         * Sorts the list in place, so the list passed in must be mutable at runtime. The
         * comparator only moves TAG_TYPE words after other words and treats every other pair as
         * equal, so Collections.sort, being stable, keeps their input order.
         */
        fun sortByWordType(guideWords: List<SearchGuideWord>) {
            Collections.sort(guideWords, object : Comparator<SearchGuideWord?> {
                override fun compare(o1: SearchGuideWord?, o2: SearchGuideWord?): Int {
                    // Null entries compare equal to everything, so they stay where they are
                    // relative to their neighbours.
                    if (o1 == null || o2 == null) return 0
                    // Equal types, including two tag words, return 0 before the tag checks, which
                    // keeps the comparison consistent in both directions.
                    if (o1.wordType == o2.wordType) return 0
                    if (TextUtils.equals(TAG_TYPE, o1.wordType)) return 1
                    return if (TextUtils.equals(TAG_TYPE, o2.wordType)) -1 else 0
                }
            })
        }

        /**
         * 筛选引导词数据，本地人物不可用时排除人物相关的
         */
        val baseSelectGuideWordSelection: String
            get() {
                // The getter runs on every access, so it reflects the current people setting. When
                // local people is off, the two people-related keys are excluded as quoted SQL
                // string literals in addition to the worStatus filter.
                if (!FaceAlbumUtil.isLocalPeopleIsEnable()) {
                    return "worStatus != 2 AND (wordType NOT IN ('${PEOPLE_LOCATION_TYPE}','${DOUBLE_PEOPLE_TYPE}'))"
                } else {
                    return "worStatus != 2"
                }
            }
    }
}
