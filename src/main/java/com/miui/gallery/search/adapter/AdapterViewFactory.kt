/*
 * Maps search suggestions to RecyclerView item layouts, then builds and binds their view holders
 * for the search page adapters. getViewType picks an int type from a suggestion's section type.
 * getViewIdByType turns that type into a layout through the shared viewTypes table,
 * createViewHolder inflates that layout, and bindViewHolder hands the suggestion to the item view.
 * Types without a layout fall back to a bare TextView.
 */
package com.miui.gallery.search.adapter

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.navigationpage.IUnWrapSuggestion
import miuix.internal.util.AsyncInflateLayoutManager

@Suppress("MagicNumber", "RestrictedApi")
open class AdapterViewFactory {
    companion object {
        @JvmField
        val viewTypes = SparseIntArray().apply {
            put(1, R.layout.navigation_search_guide_word_view)
            put(2, R.layout.navigation_search_history_view)
            put(5, R.layout.search_result_media_view)
            put(3, R.layout.search_result_title_view)
            put(4, R.layout.search_result_banner_view)
            put(6, R.layout.search_tip_progress_view)
        }
    }

    open fun getViewIdByType(viewType: Int): Int {
        // The indexOfKey check is needed because SparseIntArray.get returns 0 for a missing key,
        // and that 0 would be passed on as a layout id. Here a missing key gives -1 instead.
        return if (viewTypes.indexOfKey(viewType) >= 0) viewTypes.get(viewType) else -1
    }

    open fun getViewType(position: Int, suggestion: Suggestion): Int {
        // Media sections are checked first, so they map to 5 even if their section type also
        // appears in the when below.
        if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(suggestion.sectionType)) {
            return 5
        }
        return when (suggestion.sectionType) {
            SearchConstants.SectionType.SECTION_TYPE_HISTORY -> 2
            SearchConstants.SectionType.SECTION_TYPE_SEARCH_GUIDE_WORD -> 1
            SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER -> 4
            SearchConstants.SectionType.SECTION_TYPE_TITLE -> 3
            SearchConstants.SectionType.SECTION_TYPE_SEARCH_TIP_PROGRESS -> 6
            // Default sections get -1 and any other section type gets 0. Neither is a key in
            // viewTypes, so both end up as a plain TextView holder.
            SearchConstants.SectionType.SECTION_TYPE_DEFAULT -> -1
            else -> 0
        }
    }

    open fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val resViewId = getViewIdByType(viewType)
        return if (resViewId != -1) {
            // The view is inflated without attaching it to parent, because RecyclerView adds the
            // item view itself. The !! makes a null inflation throw here.
            val itemView = AsyncInflateLayoutManager.getInstance()
                .inflateViewById(resViewId, parent, false)!!
            resetViewLayoutParams(itemView)
            BaseViewHolder(itemView)
        } else {
            BaseViewHolder(TextView(parent.context))
        }
    }

    // Hook for subclasses to adjust the inflated view's layout params
    open fun resetViewLayoutParams(itemView: View) {
    }

    open fun bindViewHolder(position: Int, suggestion: Suggestion, holder: RecyclerView.ViewHolder) {
        val itemView = holder.itemView
        // Only item views that implement IUnWrapSuggestion receive the suggestion. Others, such as
        // the fallback TextView, stay unbound.
        if (itemView is IUnWrapSuggestion) {
            itemView.unwrapSuggestion(suggestion)
        }
    }

    class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
