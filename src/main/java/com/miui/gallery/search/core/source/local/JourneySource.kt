/*
 * Matches journey collections by title against the query and offers them in the journey section.
 * querySuggestion walks every collection from the JourneySearchHelper singleton and skips null
 * entries and those with an empty local id. It keeps a collection when its title similarity is at
 * least 0.79 and it has at least one member, then sorts by similarity, highest first. The member
 * lookup runs only for collections that pass the threshold. clearCache clears both the base cache
 * and the helper's.
 */
package com.miui.gallery.search.core.source.local

import android.content.Context

import com.miui.gallery.R
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants.SearchType
import com.miui.gallery.search.SearchConstants.SectionType
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.search.core.source.JourneySearchHelper
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.LocalFaceLoadHelper
import com.miui.gallery.search.utils.MatchUtils
import com.miui.gallery.util.logger.DefaultLogger

class JourneySource(context: Context) : LocalSingleSectionSuggestionSource(context) {
    override fun clearCache() {
        super.clearCache()
        JourneySearchHelper.getInstance().clearCache()
    }

    override fun getName(): String {
        return TAG
    }

    override fun getSupportSearchTypes(): Array<SearchType> {
        // Adds preload to whatever search types the base source supports, so journeys are matched
        // in that phase as well.
        return super.getSupportSearchTypes().plus(SearchType.SEARCH_TYPE_PRELOAD)
    }

    override fun querySuggestion(query: String?, info: QueryInfo?): MutableList<Suggestion> {
        DefaultLogger.w(TAG, "query journey, query is $query")
        val suggestionList = mutableListOf<Suggestion>()
        if (query == null) {
            return suggestionList
        }
        val allJourneyCollections = JourneySearchHelper.getInstance().getAllJourneyCollections()
        if (allJourneyCollections.isEmpty()) {
            DefaultLogger.w(TAG, "journey is empty")
            return suggestionList
        }
        allJourneyCollections.forEach { journey ->
            if (journey == null) {
                // Skips only the current collection; the walk continues with the next one.
                return@forEach
            }
            val journeyId = journey.localCollectionId
            // Collections without a local id are dropped, since the id keys both the member lookup
            // and the detail URI.
            if (journeyId.isEmpty()) {
                DefaultLogger.w(TAG, "journey id is empty,${journey.getTitle()}")
                return@forEach
            }
            val similarityResult = MatchUtils.isSimilarStr(journey.getTitle(), query)
            DefaultLogger.i(TAG, "journey ${journey.getTitle()} similar is $similarityResult")
            if (similarityResult >= 0.79f) {
                // A title match with no members is dropped, so only collections that have members
                // are offered.
                if (JourneySearchHelper.getInstance().getJourneyMembersByJourneyId(journeyId).isEmpty()) {
                    DefaultLogger.w(TAG, "journey ${journey.getTitle()} member is empty")
                    return@forEach
                }
                val suggestion = createSuggestion(mContext, journey, similarityResult)
                suggestionList.add(suggestion)
            }
        }
        if (suggestionList.size > 1) {
            // Ordered by raw similarity, e.g. 0.95 before 0.80; a single match needs no sort.
            suggestionList.sortByDescending { it.suggestionSimilarityResult }
        }
        return suggestionList
    }

    override fun getSectionType(): SectionType {
        return SectionType.SECTION_TYPE_JOURNEY
    }

    companion object {
        private const val TAG = "JourneySource"

        /**
         * The icon is the second value of the pair returned for the cover media id. A fresh
         * JourneySource built from the given context is attached as the suggestion's source. The
         * detail URI carries the local collection id, e.g. id "7" gives journey_local_id=7.
         */
        fun createSuggestion(context: Context, collection: JourneyCollectionViewBean, similarityResult: Float): Suggestion {
            val suggestion = BaseSuggestion()
            suggestion.setSuggestionTitle(collection.getTitle())
            suggestion.setSuggestionSubTitle(context.getString(R.string.journey))
            suggestion.setSuggestionId(collection.localCollectionId)
            suggestion.setSuggestionIcon(LocalFaceLoadHelper.fetchPathAndIdByMediaId(collection.coverMediaId).second)
            suggestion.setSuggestionSource(JourneySource(context))
            suggestion.setSuggestionSimilarityResult(similarityResult)
            suggestion.setSectionTypeString(SectionType.SECTION_TYPE_JOURNEY.getName())
            suggestion.setRankInfo(RankInfo.createDefaultRankInfo(similarityResult))
            suggestion.setIntentActionURI(
                GalleryContract.Common.URI_JOURNEY_DETAIL.buildUpon().appendQueryParameter(
                    "journey_local_id",
                    collection.localCollectionId
                ).toString()
            )
            return suggestion
        }
    }
}
