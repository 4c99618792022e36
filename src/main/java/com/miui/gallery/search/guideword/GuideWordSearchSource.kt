/*
 * Answers a guide-word query by reading the word's name and type from the query parameters and
 * handing the name to a searcher that GuideWordSearchFactory picks by type. The returned
 * suggestions fill one section of type SECTION_TYPE_SEARCH_BY_GUIDE_WORD. match turns the source
 * off in lite-search mode or where guide words are unsupported. querySuggestion yields nothing
 * when full AI-core search is supported. clearCache also clears the factory's cache.
 */
package com.miui.gallery.search.guideword

import android.content.Context
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.source.local.LocalSingleSectionSuggestionSource
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.guideword.search.GuideWordSearchFactory
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper

class GuideWordSearchSource(context: Context) :
    LocalSingleSectionSuggestionSource(context) {

    override fun getName(): String {
        return "GuideWordSearchSource"
    }

    override fun getSectionType(): SearchConstants.SectionType {
        return SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD
    }

    /**
     * The lite-search and guide-word-support checks run before the base class's own matching.
     */
    override fun match(info: QueryInfo?): Boolean {
        return if (SearchUtils.isOnlySupportLiteSearch() || !isSupportSearchGuideWord()) {
            false
        } else super.match(info)
    }

    override fun querySuggestion(query: String?, queryInfo: QueryInfo?): List<Suggestion?> {
        val suggestions = ArrayList<Suggestion?>()
        // With AI-core full search this source adds nothing and returns an empty list, never null.
        if (AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
            return suggestions
        }
        // Both "queryGuideWordName" and "queryGuideWordType" must be present and non-empty, or the
        // result is an empty list.
        val queryGuideWord = queryInfo?.getParam("queryGuideWordName")
        if (queryGuideWord.isNullOrEmpty()) {
            return suggestions
        }
        val wordType = queryInfo?.getParam("queryGuideWordType")
        if (wordType.isNullOrEmpty()) {
            return suggestions
        }
        // A null or empty result from the searcher leaves the list empty.
        GuideWordSearchFactory.getGuideSearch(wordType).query(queryGuideWord)
            ?.let { if (it.isNotEmpty()) suggestions.addAll(it) }
        return suggestions
    }

    override fun clearCache() {
        super.clearCache()
        GuideWordSearchFactory.clearCache()
    }

    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        return super.getSupportSearchTypes()
    }

    companion object
}
