/*
 * Diff callback for the lite result list. It compares the adapter's current mData with an incoming
 * list. Two entries count as the same item when their section types match. Their contents count as
 * equal only when both are BaseSuggestion with equal id, title, icon and sub-title.
 */
package com.miui.gallery.search.resultpage

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.search.adapter.DiffResultSearchPageAdapter
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion

class SuggestionLiteResultAdapter(
    private val factory: SearchResultBanner.SearchResultBannerItemViewFactory
) :
    DiffResultSearchPageAdapter(factory) {

    override fun getDiffCallback(newData: List<Suggestion>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return mData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            /**
             * Matching on section type alone lets DiffUtil pair any two suggestions of one type,
             * so telling real changes apart falls to areContentsTheSame.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = mData[oldItemPosition]
                // A null entry in the new list never matches an old item.
                val newItem = newData[newItemPosition] ?: return false
                if (oldItem.sectionType != newItem.sectionType) {
                    return false
                }
                return true
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = mData[oldItemPosition]
                val newItem = newData[newItemPosition] ?: return false
                if (oldItem.sectionType != newItem.sectionType) {
                    return false
                }
                // A pair that isn't BaseSuggestion on both sides always counts as changed, so it
                // is rebound on every update. TextUtils.equals treats two nulls as equal.
                return if (oldItem is BaseSuggestion && newItem is BaseSuggestion) {
                    TextUtils.equals(
                        oldItem.suggestionId,
                        newItem.suggestionId
                    ) && TextUtils.equals(
                        oldItem.suggestionTitle,
                        newItem.suggestionTitle
                    ) && TextUtils.equals(
                        oldItem.suggestionIcon,
                        newItem.suggestionIcon
                    ) && TextUtils.equals(
                        oldItem.suggestionSubTitle,
                        newItem.suggestionSubTitle
                    )
                } else false
            }
        }
    }
}
