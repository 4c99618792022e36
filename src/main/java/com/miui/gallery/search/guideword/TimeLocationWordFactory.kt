/*
 * Pairs a time word with a location word and keeps the pair only if at least one media item
 * matches both. getBasicWords supplies the candidate times and locations. canCreateGuideWord
 * checks each pair against media queries. createGuideWord joins an accepted pair into one guide
 * word typed as time plus location.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.LocationGuideWordHelper
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.util.logger.DefaultLogger

class TimeLocationWordFactory : BaseWordFactory() {

    companion object {
        private const val TAG = "TimeLocationWordFactory"

        val JOIN_WORDS = arrayOf("的", "在", "到")
    }

    override fun getWordType(): String = WordTypeUtils.TIME_LOCATION_TYPE

    override fun getBasicWords(): Pair<List<String>, List<String>> {
        val time = TimeGuideWordHelper.getAvailableTimeList()
        val location = LocationGuideWordHelper.getAllAvailableLocation()
        DefaultLogger.d(TAG, "getBasicWords: time list is ${time.size} ,location is ${location.size}")
        return Pair(time, location)
    }

    /**
     * A null location or an empty query result returns false early, which skips the later queries.
     * Otherwise it intersects media ids: time [1, 2, 3] and location [3, 5] leave [3], so the
     * result is true.
     */
    override fun canCreateGuideWord(timeWord: String, locationWord: String?): Boolean {
        if (locationWord == null) {
            return false
        }

        val timeList = TimeGuideWordHelper.queryTimeMedia(timeWord)

        if (timeList.isNullOrEmpty()) {
            return false
        }

        val locationList = LocationGuideWordHelper.queryMediasByTag(locationWord)

        if (locationList.isNullOrEmpty()) {
            return false
        }

        return mutableListOf<String>().apply {
            addAll(timeList)
            retainAll(locationList)
        }.isNotEmpty()
    }

    /**
     * The type is built from the two word kinds through createGuideWordType rather than taken from
     * getWordType.
     */
    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        return SearchGuideWord(JoinWordsHelper.joinGuideWord(word1, word2),
            createGuideWordType(WordType.TIME, WordType.LOCATION), 1, System.currentTimeMillis(), 1)
    }
}
