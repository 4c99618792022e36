/*
 * Hands out the search that matches a guide word type and caches one instance per known type in a
 * map kept for the life of the process. An unknown type gets a fresh DefaultSearch each time. That
 * search is not cached and always returns no suggestions.
 */
package com.miui.gallery.search.guideword.search

import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import java.util.LinkedHashMap

object GuideWordSearchFactory {
    private val mFactory = LinkedHashMap<String, IGuideWordSearch>()

    fun getGuideSearch(type: String): IGuideWordSearch {
        return mFactory[type] ?: createSearchByType(type)
    }
    /**
     * Asks each cached search to drop its own cache. The map keeps its entries, so later lookups
     * return the same instances.
     */
    fun clearCache() {
        if (mFactory.isEmpty()) {
            return
        }
        mFactory.forEach {
            it.value.clearCache()
        }
    }

    /**
     * Only the six listed types are stored in the map.
     */
    private fun createSearchByType(type: String): IGuideWordSearch {
        if (type == WordTypeUtils.YEAR_SEASON_TYPE) {
            return YearSeasonSearch().also { mFactory[type] = it }
        } else if (type == WordTypeUtils.SEASON_MORNING_TYPE) {
            return SeasonMorningSearch().also { mFactory[type] = it }
        } else if (type == WordTypeUtils.SEASON_AFTERNOON_TYPE) {
            return SeasonAfternoonSearch().also { mFactory[type] = it }
        } else if (type == WordTypeUtils.SEASON_NIGHT_TYPE) {
            return SeasonNightSearch().also { mFactory[type] = it }
        } else if (type == WordTypeUtils.SEASON_NOON_TYPE) {
            return SeasonNoonSearch().also { mFactory[type] = it }
        } else if (type == WordTypeUtils.SEASON_EVENING_TYPE) {
            return SeasonEveningSearch().also { mFactory[type] = it }
        }
        return DefaultSearch()
    }

    class DefaultSearch : IGuideWordSearch {
        override fun query(wordName: String): MutableList<Suggestion> {
            return mutableListOf()
        }
    }
}
