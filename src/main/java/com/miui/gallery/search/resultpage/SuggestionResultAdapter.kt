/*
 * Adapter for the normal search result page. It gives stable ids, a DiffUtil callback comparing
 * the current mData with a new list, a fixed square preload size for Glide's ListPreloader, and
 * one cached view holder for view type 4. Items match when their section types match. Whether
 * contents are unchanged depends on the section: banners always count as changed, titles compare
 * their section titles, and media sections compare media ids and icon. Every other section counts
 * as changed. Call clearCache to drop the cached holder so the next type-4 request builds a new
 * one.
 */
package com.miui.gallery.search.resultpage

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.miui.gallery.adapter.PreloadItem
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.adapter.DiffResultSearchPageAdapter
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection
import com.miui.gallery.search.core.suggestion.Suggestion

class SuggestionResultAdapter(private val factory: SearchResultPageViewFactory) :
    DiffResultSearchPageAdapter(factory),
    ListPreloader.PreloadSizeProvider<PreloadItem> {

    init {
        setHasStableIds(true)
    }

    override fun getDiffCallback(newData: List<Suggestion>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return mData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = mData[oldItemPosition]
                // A null entry in the new list is never treated as the same item.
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
                // A banner always reports changed contents, so DiffUtil rebinds it on every
                // update.
                if (newItem.sectionType == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
                    return false
                }

                // A title matches only when both sides are BaseSuggestionSection with equal
                // titles. A media section needs equal media id strings and equal icons. Any other
                // section type falls through to false.
                return if (newItem.sectionType == SearchConstants.SectionType.SECTION_TYPE_TITLE) {
                    if (oldItem is BaseSuggestionSection && newItem is BaseSuggestionSection) {
                        TextUtils.equals(oldItem.getSectionTitle(), newItem.getSectionTitle())
                    } else false
                } else if (newItem.sectionType in SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS &&
                    TextUtils.equals(
                        oldItem.getSuggestionMediaIds(),
                        newItem.getSuggestionMediaIds()
                    ) &&
                    TextUtils.equals(
                        oldItem.getSuggestionIcon(),
                        newItem.getSuggestionIcon()
                    )
                ) {
                    true
                } else false
            }
        }
    }

    /**
     * Built once from mediaItemWH at construction. The same array is returned for every item and
     * position, so later size changes need a new adapter.
     */
    final val reloadSize = intArrayOf(factory.mediaItemWH, factory.mediaItemWH)
    override fun getPreloadSize(item: PreloadItem, adapterPosition: Int, itemPosition: Int): IntArray? {
        return reloadSize
    }

    private var mViewHolderCache: MutableMap<Int, RecyclerView.ViewHolder> = mutableMapOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 4 is cached. A call for it returns the cached holder unless that one is attached.
        if (viewType == 4) {
            // view type 4 reuses a single cached view holder
            var recyclerViewHolder = mViewHolderCache[viewType]
            // A cached holder whose view has no parent is handed out again as the same instance.
            // An attached one is replaced in the cache by a newly created holder.
            if (recyclerViewHolder == null || recyclerViewHolder.itemView.parent != null) {
                recyclerViewHolder = super.onCreateViewHolder(parent, viewType)
                mViewHolderCache[viewType] = recyclerViewHolder
            }
            return recyclerViewHolder
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Drops the cached type-4 holder, so the next request for that type creates a fresh one.
     */
    fun clearCache() {
        mViewHolderCache.clear()
    }
}
