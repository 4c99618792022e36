/*
 * Holds the navigation page's sections (history, guide words, AI progress tip) and updates them in
 * place as the page's data changes. Each section is located in mData by its section type. The
 * adapter switches the factory's entry-animation flag before notifying. Replacing guide words
 * therefore refreshes that row without animation, while a newly inserted row animates in. A full
 * history and progress rebuild re-sorts the list by section weight, so section order never depends
 * on insertion order.
 */
package com.miui.gallery.search.navigationpage

import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.adapter.SearchPageAdapter
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchLog
import com.miui.gallery.util.logger.DefaultLogger

class NavigationPageAdapter(
    private val factory: NavigationPageViewFactory2,
) : SearchPageAdapter(factory) {

    companion object {
        private const val TAG = "NavigationPageAdapter"
    }

    init {
        setHasStableIds(true)
    }

    /**
     * Acts as a replace rather than a prepend: the old items are dropped first. A full change is
     * announced only when the new list is non-empty, and then the data goes to the base
     * implementation.
     */
    override fun addDataToFirst(data: List<Suggestion>) {
        SearchLog.w(
            TAG,
            "addDataToFirst original size is ${mData.size}, new data size is ${data.size}"
        )
        mData.clear()
        if (data.isNotEmpty()) {
            notifyDataSetChanged()
        }
        super.addDataToFirst(data)
    }

    /**
     * Removes only the first history section and stops there. If no history section exists, the
     * list is untouched and no notification is sent.
     */
    fun clearHistory() {
        val iterator = mData.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.sectionType == SearchConstants.SectionType.SECTION_TYPE_HISTORY) {
                iterator.remove()
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Swaps the guide-word section in place, or inserts it at the top when none exists. Example:
     * with [guideWords, history], index 0 is found and replaced, and only row 0 is rebound, with
     * animation off.
     */
    fun resetGuideWordSuccess(suggestionSection: BaseSuggestionSection) {
        var guideWordIndex = -1
        val size = mData.size
        for (i in 0 until size) {
            val next = mData[i]
            if (next.sectionType == SearchConstants.SectionType.SECTION_TYPE_SEARCH_GUIDE_WORD) {
                guideWordIndex = i
                break
            }
        }
        DefaultLogger.w(TAG, "resetGuideWordSuccess: guideWordIndex is $guideWordIndex")
        if (guideWordIndex >= 0) {
            mData.removeAt(guideWordIndex)
            mData.add(guideWordIndex, suggestionSection)
            // The flag must be set before the notify call so that the rebind triggered by it reads
            // the new value.
            animShowItem(false)
            notifyItemChanged(guideWordIndex)
        } else {
            animShowItem(true)
            mData.add(0, suggestionSection)
            notifyItemInserted(0)
        }
    }

    /**
     * Replaces the history and AI-progress sections together, whether or not they already exist.
     * The list is then re-sorted so that the appended sections land in their weighted positions.
     */
    fun reQueryHistoryAndSetAiProgressTipFinish(
        suggestionSectionHistory: BaseSuggestionSection,
        suggestionSectionAiProgress: BaseSuggestionSection
    ) {
        var historyItemIndex = -1
        var historyItem: Suggestion? = null

        var aiProgressItemIndex = -1
        var aiProgressItem: Suggestion? = null

        val size = mData.size
        // The scan has no break, so if a type appears twice, only its last occurrence is recorded
        // and removed.
        for (i in 0 until size) {
            val data = mData[i]
            if (data.sectionType == SearchConstants.SectionType.SECTION_TYPE_HISTORY) {
                historyItemIndex = i
                historyItem = data
            }
            if (data.sectionType == SearchConstants.SectionType.SECTION_TYPE_SEARCH_TIP_PROGRESS) {
                aiProgressItemIndex = i
                aiProgressItem = data
            }
        }

        DefaultLogger.w(TAG, "reQueryHistoryAndSetAiProgressTipFinish: historyItemIndex is $historyItemIndex, aiProgressItemIndex is $aiProgressItemIndex")

        if (historyItem != null) {
            mData.remove(historyItem)
        }
        if (aiProgressItem != null) {
            mData.remove(aiProgressItem)
        }
        mData.add(suggestionSectionHistory)
        mData.add(suggestionSectionAiProgress)
        sortData(mData)
        notifyDataSetChanged()
    }

    /**
     * Orders sections by descending weight; for example, weights 1, 3, 2 become 3, 2, 1. Equal
     * weights keep their relative order.
     */
    private fun sortData(mData: MutableList<Suggestion>) {
        mData.sortByDescending {
            it.sectionType.orderWeight
        }
    }

    /**
     * Forwards the flag to the factory, which reads it at the next bind.
     */
    fun animShowItem(showSectionAnim: Boolean) {
        factory.animShowItem(showSectionAnim)
    }
}
