/*
 * Relabels suggestions whose media ids were also found by the people AI search, giving them the
 * people section type and a fresh rank.
 */
package com.miui.gallery.search.core.resultprocessor

import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.RankInfo
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.core.suggestion.SuggestionRankScoreCreator
import org.apache.lucene.queryparser.classic.QueryParser
import org.apache.lucene.util.Version
import org.wltea.analyzer.lucene.IKAnalyzer

object PeopleAiSearchHelper {

    private val STOP_WORD = arrayOf("和", "与", "的")

    private val mQueryParse: QueryParser by lazy {
        QueryParser(Version.LUCENE_47, "ocr_text", IKAnalyzer(true))
    }

    /**
     * Matching is exact string equality of suggestionMediaIds. Matched items are changed in place
     * and get weight 10, which makes AiCoreResultMixHelper.mixAiCoreAndLocalAiResult place them
     * ahead of unmatched AI core results.
     */
    fun resetPeopleSearchId(
        peopleMixMedias: List<String>,
        result: List<Suggestion>
    ) {
        if (peopleMixMedias.isEmpty()) {
            return
        }
        result.forEach {
            if (peopleMixMedias.contains(it.suggestionMediaIds)) {
                it.sectionTypeString = SearchConstants.SectionType.SECTION_TYPE_PEOPLE_AI_SEARCH.getName()
                val score = SuggestionRankScoreCreator.createPeopleAiSuggestionScore(
                    it.rankInfo.recommendScore
                )
                // This replaces the whole RankInfo, so only the recomputed score and the weight
                // carry over.
                it.rankInfo = RankInfo.createDefaultRankInfo(score)
                    .apply {
                        weight = 10
                    }
                // Only BaseSuggestion instances also get the score as their similarity result;
                // other types keep theirs.
                if (it is BaseSuggestion) {
                    it.suggestionSimilarityResult = score
                }
            }
        }
    }
}
