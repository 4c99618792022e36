/*
 * Adds diff-based updates on top of SearchPageAdapter; subclasses supply the DiffUtil callback
 * that compares the old and new suggestion lists.
 */
package com.miui.gallery.search.adapter

import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.search.core.suggestion.Suggestion

abstract class DiffResultSearchPageAdapter(factory: AdapterViewFactory) :
    SearchPageAdapter(factory) {

    abstract fun getDiffCallback(newData: List<Suggestion>): DiffUtil.Callback

    fun dispatchData(newData: List<Suggestion>) {
        // The diff is calculated before mData is replaced, so a callback that reads mData still
        // sees the old items.
        val diffResult = DiffUtil.calculateDiff(getDiffCallback(newData))
        mData.clear()
        mData.addAll(newData)
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeAllData() {
        val size = mData.size
        if (size > 0) {
            mData.clear()
            notifyItemRangeRemoved(0, size)
        }
    }
}
