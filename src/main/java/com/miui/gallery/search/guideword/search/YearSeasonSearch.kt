/*
 * Answers a joined guide word made of two time words with suggestions for only the media that
 * match both words. JoinWordsHelper splits the name, and TimeGuideWordHelper looks up each part.
 * Only the shared media reach createSuggestion. Clearing the cache also clears
 * TimeGuideWordHelper's data.
 */
package com.miui.gallery.search.guideword.search

import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.TimeGuideWordHelper
import com.miui.gallery.util.logger.DefaultLogger

class YearSeasonSearch : IGuideWordSearch {
    companion object{
        private const val TAG = "YearSeasonSearch"
    }

    override fun query(wordName: String): MutableList<Suggestion> {
        val result: MutableList<Suggestion> = mutableListOf()
        val splitJoinGuideWord = JoinWordsHelper.splitJoinGuideWord(wordName)
        // If the name does not split into exactly two parts, the result is an empty list.
        if(splitJoinGuideWord.size != 2) return result
        val value = TimeGuideWordHelper.queryTimeMedia(splitJoinGuideWord[0])
        if(value.isNullOrEmpty()) return result
        val season = TimeGuideWordHelper.queryTimeMedia(splitJoinGuideWord[1])
        if(season.isNullOrEmpty()) return result
        // Because the result is an intersection, a photo is suggested only when both time words
        // return it.
        val intersect = value.intersect(season.toSet())
        if(intersect.isNullOrEmpty()){
            DefaultLogger.w(TAG, "no intersect value")
            return result
        }

        createSuggestion(intersect, result)
        return result
    }

    override fun clearCache() {
        super.clearCache()
        TimeGuideWordHelper.clearData()
    }
}
