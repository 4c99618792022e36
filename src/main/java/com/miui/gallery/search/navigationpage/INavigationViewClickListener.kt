/*
 * Callbacks that navigation item views raise for history and guide-word actions;
 * SearchGuideWordView sends its whole current word list to onClickResetGuideWord and one tapped
 * word to onClickGuideWord.
 */
package com.miui.gallery.search.navigationpage

import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion

interface INavigationViewClickListener {

    fun onClickClearHistory()
    fun onClickHistoryItem(suggestion: Suggestion?)
    fun onClickResetGuideWord(suggestionData: List<SearchGuideWord>)
    fun onClickGuideWord(guideWord: SearchGuideWord)
    fun removeHistoryItem(baseSuggestion: BaseSuggestion?)
}
