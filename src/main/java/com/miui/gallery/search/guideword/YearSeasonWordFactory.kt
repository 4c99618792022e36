/*
 * Builds year-plus-season guide words, and only on non-international builds. First-level words are
 * the current year plus the fixed first-level time words. Second-level words are the season words.
 * A pair survives only when the media queries for both words share at least one id.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.util.BaseBuildUtil
import java.time.LocalTime

class YearSeasonWordFactory : BaseWordFactory() {

    override fun getBasicWords(): Pair<List<String>, List<String>> {
        val currentYear = TimeGuideWordHelper.getCurrentYear()
        val validFirstLevelMedia = mutableListOf<String>().apply {
            add(currentYear)
            addAll(TimeGuideWordHelper.FIRST_LEVEL_TIME)
        }
        val validSecondMedia = mutableListOf<String>().apply {
            addAll(TimeGuideWordHelper.SEASON_TIME)
        }
        LocalTime.now()
        return Pair(validFirstLevelMedia, validSecondMedia)
    }

    /**
     * A null or empty season word, or an empty query for either word, returns false. Year ids [10,
     * 11] and season ids [11, 12] share 11, so the answer is true.
     */
    override fun canCreateGuideWord(year: String, monthWord: String?): Boolean {
        if (monthWord.isNullOrEmpty()) {
            return false
        }

        val yearList = TimeGuideWordHelper.queryTimeMedia(year)
        if (yearList.isNullOrEmpty()) {
            return false
        }

        val monthList = TimeGuideWordHelper.queryTimeMedia(monthWord)
        if (monthList.isNullOrEmpty()) {
            return false
        }

        return mutableListOf<String>().apply {
            addAll(yearList)
            // The season list is turned into a set so each retain check is a hash lookup.
            retainAll(monthList.toSet())
        }.isNotEmpty()
    }

    /**
     * Unlike the time-location factory, the type is the single year-season type.
     */
    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        return SearchGuideWord(JoinWordsHelper.joinGuideWord(word1, word2),
            getWordType(), 1, System.currentTimeMillis(), 1)
    }

    override fun getWordType(): String = WordTypeUtils.YEAR_SEASON_TYPE

    override fun isAvailable(): Boolean = !BaseBuildUtil.isInternational()

    companion object {
        val JOIN_WORD = arrayOf("的")
    }
}
