/*
 * Builds location-only guide words, one per available location, and is enabled only in lite-search
 * mode. getBasicWords provides locations with no second list, and the base class drives the checks
 * and creation.
 */
package com.miui.gallery.search.guideword

import android.text.TextUtils
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.LocationGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.search.utils.SearchUtils
import kotlin.Pair

class LocationWordFactory : BaseWordFactory() {
    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        return Pair(LocationGuideWordHelper.getAllAvailableLocation(), null)
    }

    /**
     * Only the first word counts, so any non-empty location qualifies.
     */
    override fun canCreateGuideWord(word1: String, word2: String?): Boolean {
        return !TextUtils.isEmpty(word1)
    }

    /**
     * word2 is ignored: the location itself becomes the word name, stamped with the current time.
     */
    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        return SearchGuideWord(
            word1,
            getWordType(),
            1,
            System.currentTimeMillis(),
            1
        )
    }

    override fun getWordType(): String {
        return WordTypeUtils.ONLY_LOCATION_TYPE
    }

    override fun isAvailable(): Boolean {
        return SearchUtils.isOnlySupportLiteSearch()
    }
}
