/*
 * Defines a two-step requery. reQueryByMediaResult trims the media results and passes them, with
 * an empty list to fill, to a subclass's reQuery.
 */
package com.miui.gallery.search.core.source

import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.suggestion.Suggestion

/**
 * 基于媒体查询结果进行二次查询
 */
abstract class MediaResultRequery {
    companion object {}

    /**
     * 对查询结果进行二次查询
     */
    abstract fun reQuery(
        query: String,
        baseMedia: List<Suggestion>,
        allBannerResult: List<Suggestion>,
        resultSuggestions: MutableList<Suggestion>
    )

    /**
     * 取媒体查询结果的前 100 条进行二次查询
     */
    fun reQueryByMediaResult(
        query: String,
        baseInfo: QueryInfo?,
        aiResult: List<Suggestion>,
        allBannerResult: List<Suggestion>
    ): MutableList<Suggestion> {
        val startTime = System.currentTimeMillis()
        val result = mutableListOf<Suggestion>()
        // Empty input returns the empty list without calling reQuery.
        if (aiResult.isEmpty()) {
            return result
        }

        // take returns every item when there are fewer than 100.
        val baseMedia = aiResult.take(100)

        reQuery(query, baseMedia, allBannerResult, result)

        return result
    }
}
