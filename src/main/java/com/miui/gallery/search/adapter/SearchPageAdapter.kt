/*
 * RecyclerView adapter over one mutable list of suggestions. For each position, it passes view
 * typing, holder creation and binding to the given AdapterViewFactory.
 */
package com.miui.gallery.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.search.core.suggestion.Suggestion

open class SearchPageAdapter(@JvmField val factory2: AdapterViewFactory) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list. allData returns this same list, not a copy, so any outside change must be
     * followed by a notify call.
     */
    val mData = ArrayList<Suggestion>()

    val allData: ArrayList<Suggestion>
        get() = mData

    open fun addDataToFirst(data: List<Suggestion>) {
        if (data.isNotEmpty()) {
            mData.addAll(0, data)
            notifyItemRangeInserted(0, data.size)
        }
    }

    fun resetData(data: List<Suggestion>) {
        // Empty input is ignored, so this cannot empty the list; clearData does that.
        if (data.isNotEmpty()) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val suggestion = mData[position]
        return factory2.getViewType(position, suggestion)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return factory2.createViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggestion = mData[position]
        factory2.bindViewHolder(position, suggestion, holder)
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the position, so an item's id changes when items are inserted before it, for
        // example by addDataToFirst.
        return position.toLong()
    }
}
