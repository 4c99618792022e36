/*
 * Supplies the navigation screen's list of guide words. doGetSuggestions takes a random batch
 * either from the AI core or from the SearchGuideWord table. When it uses the table, it first
 * seeds the table if it is empty. The words are wrapped in one section that carries the total
 * guide-word count. ensureCreateBaseGuideWord counts rows with isHasSearchGuideWord both before
 * and after seeding.
 */
package com.miui.gallery.search.guideword

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.result.BaseSourceResult
import com.miui.gallery.search.core.result.SourceResult
import com.miui.gallery.search.core.source.InterceptableSource
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor
import com.miui.gallery.search.core.suggestion.SingleDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionCursor
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.logger.DefaultLogger

class GuideWordSource(context: Context) :
    InterceptableSource(context) {

    override fun doGetSuggestions(queryInfo: QueryInfo): List<SourceResult<SuggestionCursor>?> {
        val suggestionCursors = arrayListOf<SourceResult<SuggestionCursor>?>()
        // Asks for one more row than randomFetchLimit: a limit of 5 queries 6 words.
        val queryCount = WordTypeUtils.randomFetchLimit() + 1
        val guideWordCount: Int
        val searchGuideWords = ArrayList<Suggestion?>()
        if (AiCoreSupportHelper.isSupportAiCoreFullSearch()) {
            // pair.first holds the words, each wrapped as a suggestion, and pair.second holds the
            // total count.
            val pair = AiCoreSupportHelper.getGuideWordListAndCount(queryCount, false)
            searchGuideWords.addAll(pair.first.asSequence().map {
                SingleDataSuggestion(it)
            }.toList())
            guideWordCount = pair.second
        } else {
            // Seeding must come before the query so an empty table still returns words; the count
            // reflects rows after seeding.
            guideWordCount = ensureCreateBaseGuideWord()
            // Rows that pass baseSelectGuideWordSelection are ordered by SQLite RANDOM() and
            // capped at queryCount, so each call can return a different subset.
            val searchGuideWordList = GalleryInfoEntityManager.getInstance().query(
                SearchGuideWord::class.java,
                WordTypeUtils.baseSelectGuideWordSelection,
                null, "RANDOM()", queryCount.toString()
            )
            if (!searchGuideWordList.isNullOrEmpty()) {
                WordTypeUtils.sortByWordType(searchGuideWordList)
            }
            // showWordName joins the stored word name with the connector words for its type and is
            // set on the entity before wrapping.
            searchGuideWordList?.forEach {
                it.showWordName = JoinWordsHelper.getShowGuideWordName(
                    it.wordName,
                    WordTypeUtils.getJoinWordArrayByType(it.wordType)
                )
                searchGuideWords.add(SingleDataSuggestion(it))
            }
        }
        // Exactly one result is returned either way. Non-empty lists get the guide-word section
        // type plus a "guide_word_count" extra. An empty list gets the default section type and no
        // extras.
        if (searchGuideWords.isNotEmpty()) {
            suggestionCursors.add(BaseSourceResult(queryInfo,
                this,
                BaseSuggestionSection(
                    queryInfo,
                    SearchConstants.SectionType.SECTION_TYPE_SEARCH_GUIDE_WORD.getName(),
                    ListSuggestionCursor(queryInfo, searchGuideWords)
                ).apply { extras = Bundle().apply { putInt("guide_word_count", guideWordCount) } }))
        } else {
            suggestionCursors.add(BaseSourceResult(queryInfo,
                this,
                BaseSuggestionSection(queryInfo,
                    SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName(),
                    ListSuggestionCursor(queryInfo, searchGuideWords)
                )))
        }
        return suggestionCursors
    }

    /**
     * Returns the SearchGuideWord row count and seeds the table first when the count is zero or
     * below, which includes a failed count query. Lite-search devices seed with
     * LocationWordFactory and others with TimeLocationWordFactory, passing an empty refresh list.
     * The count is read again afterwards and stays 0 if seeding added nothing.
     */
    fun ensureCreateBaseGuideWord(): Int {
        var guideWordTotal = isHasSearchGuideWord()
        if (guideWordTotal <= 0) {
            val startTime = System.currentTimeMillis()
            if (SearchUtils.isOnlySupportLiteSearch()) {
                LocationWordFactory().createWords(emptyList())
            } else {
                TimeLocationWordFactory().createWords(emptyList())
            }
            val tempCreateCost = System.currentTimeMillis() - startTime
            guideWordTotal = isHasSearchGuideWord()
            // Seeding time in milliseconds is logged at warning level.
            DefaultLogger.w(TAG, "ensureCreateBaseGuideWord: create temp word is $tempCreateCost")
        }
        return guideWordTotal
    }

    /**
     * Priority is fixed at 0 whatever the query.
     */
    override fun getPriority(info: QueryInfo?): Int {
        return 0
    }

    override fun getName(): String {
        return TAG
    }

    override fun getSupportSearchTypes(): Array<SearchConstants.SearchType> {
        return arrayOf(SearchConstants.SearchType.SEARCH_TYPE_NAVIGATION)
    }

    /**
     * Despite its name this returns a row count, not a flag. It yields 0 when the cursor is null
     * or empty or when the query throws, and the finally block closes the cursor every time.
     */
    fun isHasSearchGuideWord(): Int {
        var cursor: Cursor? = null
        return try {
            cursor = GalleryInfoEntityManager.getInstance().rawQuery("SELECT count(*) FROM SearchGuideWord")
            if (cursor == null || !cursor.moveToFirst()) 0 else cursor.getInt(0)
        } catch (e: Exception) {
            0
        } finally {
            CloseUtil.closeQuietly(cursor)
        }
    }

    /**
     * Guide-word support is checked before the base class's matching.
     */
    override fun match(info: QueryInfo?): Boolean {
        return if (!isSupportSearchGuideWord()) {
            false
        } else super.match(info)
    }

    companion object {
        private const val TAG = "GuideWordSource"
    }
}
