/*
 * Runs the query text through the AI core service and wraps the returned cursor as one AI-search
 * section. doGetSuggestions reads the "query" parameter, records the start time, marks
 * LocalAiSearchHelper as querying from the core, and runs the synchronous core query. It then
 * hands any cursor to buildResult, which turns the rows into suggestions through
 * AiCoreDataParseHelper and closes the cursor. Every path returns a one-element list holding a
 * SECTION_TYPE_AI_SEARCH section, empty when there is nothing to show. The "isFromCore" extra
 * records which path produced the result.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context
import android.database.Cursor
import android.os.Bundle

import com.miui.gallery.search.SearchConfig
import com.miui.gallery.search.SearchConstants.SearchType
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.result.BaseSourceResult
import com.miui.gallery.search.core.result.SourceResult
import com.miui.gallery.search.core.source.InterceptableSource
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionCursor
import com.miui.gallery.search.utils.SearchLog
import com.miui.gallery.search.utils.depend.AiCoreDataParseHelper
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.IoUtils

class AiCoreSearchSource(context: Context) : InterceptableSource(context) {
    /**
     * Overwritten at the start of each core query and read back only to log how long the query
     * took.
     */
    var startQueryTime = 0L

    override fun getSupportSearchTypes(): Array<SearchType> {
        return arrayOf(
                SearchType.SEARCH_TYPE_SUGGESTION,
                SearchType.SEARCH_TYPE_SEARCH,
                SearchType.SEARCH_TYPE_EXTERNAL_FULL,
                SearchType.SEARCH_TYPE_EXTERNAL_MEDIA)
    }

    override fun getName(): String {
        return NAME
    }

    override fun doGetSuggestions(info: QueryInfo?): MutableList<SourceResult<SuggestionCursor>> {
        SearchLog.d(NAME, "ready to query from ai core ")
        val query = info?.getParam("query")
        // A null QueryInfo gives a null query, so both a missing and a blank query return the
        // empty section with isFromCore false, before the core is contacted.
        if (query.isNullOrEmpty()) {
            SearchLog.w(NAME, "query text is empty,return empty result")
            return buildEmptyResult(info, false)
        }
        startQueryTime = System.currentTimeMillis()
        // Set before the core call, so the flag is already true whether the call returns rows, an
        // empty cursor or null.
        LocalAiSearchHelper.setQueryFromCore(true)
        val cursor = AiCoreSupportHelper.syncQueryFromAiCore(mContext, query)
        // A null cursor still yields the empty section, but with isFromCore true, unlike the
        // blank-query case.
        if (cursor == null) {
            return buildEmptyResult(info, true)
        }
        SearchLog.w(NAME, "query form ai core cost time is ${System.currentTimeMillis() - startQueryTime},cursor size is ${cursor.count}")
        return buildResult(info, cursor)
    }

    /**
     * The base match must pass and the device must report core AI search support; otherwise this
     * source is not queried.
     */
    override fun match(info: QueryInfo?): Boolean =
            super.match(info) && AiCoreSupportHelper.isSupportCoreAiSearch()

    /**
     * Takes ownership of the cursor: it is closed on both the empty and the filled path, so
     * callers must not use it afterwards.
     */
    fun buildResult(info: QueryInfo?, cursor: Cursor): MutableList<SourceResult<SuggestionCursor>> {
        val startBuild = System.currentTimeMillis()
        // An empty cursor is reported with isFromCore false, the same as a blank query, even
        // though the core was reached.
        if (!cursor.moveToFirst()) {
            IoUtils.close(cursor)
            return buildEmptyResult(info, false)
        }
        val extra = Bundle()
        extra.putBoolean("isFromCore", true)
        // The cursor is already on its first row when handed to the parser.
        val suggestionList = AiCoreDataParseHelper.buildSuggestionList(cursor, this)
        val suggestionCursor = ListSuggestionCursor(info, suggestionList, extra)
        val resultList = mutableListOf<SourceResult<SuggestionCursor>>()
        resultList.add(
                BaseSourceResult(
                        info,
                        this,
                        BaseSuggestionSection(
                                info,
                                SectionType.SECTION_TYPE_AI_SEARCH,
                                suggestionCursor,
                                null,
                                SearchConfig.get().getTitleForSection(SectionType.SECTION_TYPE_AI_SEARCH),
                                null,
                                null)))
        // Closed only after the suggestions are built, since the parser reads the rows directly.
        IoUtils.close(cursor)
        SearchLog.w(NAME, "build ai result cost time ${System.currentTimeMillis() - startBuild}")
        return resultList
    }

    /**
     * Still returns one section with zero suggestions, so the AI section and its configured title
     * are present even with no hits.
     */
    fun buildEmptyResult(info: QueryInfo?, isFromCore: Boolean = false): MutableList<SourceResult<SuggestionCursor>> {
        val suggestionList = mutableListOf<Suggestion>()
        val resultList = mutableListOf<SourceResult<SuggestionCursor>>()
        val sectionType = SectionType.SECTION_TYPE_AI_SEARCH
        val extra = Bundle()
        extra.putBoolean("isFromCore", isFromCore)
        resultList.add(
                BaseSourceResult(
                        info,
                        this,
                        BaseSuggestionSection(
                                info,
                                sectionType,
                                ListSuggestionCursor(info, suggestionList, extra),
                                null,
                                SearchConfig.get().getTitleForSection(sectionType),
                                null,
                                null)))
        return resultList
    }

    override fun clearCache() {
        super.clearCache()
    }

    companion object {
        private const val NAME = "AiCoreSearchSource"
    }
}
