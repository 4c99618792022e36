/*
 * Lets DiffUtil compare two snapshots of day rows so that the adapter rebinds only the rows that
 * changed. Two rows are the same item when their type and day string agree. Their contents are
 * compared by day string alone when either side has no records; otherwise they are compared record
 * by record on the favorite flag. The positions passed in index both lists directly.
 */
package com.miui.gallery.ui.thatyear.callback

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiBean

class ThatYearTodayDayDiffCallBack(
    private val oldList: List<ThatYearDayMultiBean>,
    private val newList: List<ThatYearDayMultiBean>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    // 是不是相同的项
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Rows of type EMPTY or STUB have a null day, and TextUtils.equals treats two nulls as
        // equal, so these rows match any row of the same type.
        return oldList[oldItemPosition].type == newList[newItemPosition].type &&
                TextUtils.equals(oldList[oldItemPosition].dayOfYear, newList[newItemPosition].dayOfYear)
    }

    // 判断项的内容是否相等
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A null or empty record list on either side makes equal day strings enough; this branch
        // also keeps the !! below from ever meeting a null list.
        if (oldList[oldItemPosition].list.isNullOrEmpty() || newList[newItemPosition].list.isNullOrEmpty()) {
            return TextUtils.equals(
                oldList[oldItemPosition].dayOfYear,
                newList[newItemPosition].dayOfYear
            )
        }
        // 只判断收藏信息是否变更
        return if (oldList[oldItemPosition].list!!.size != newList[newItemPosition].list!!.size) {
            // Different record counts count as changed without looking at any record.
            false
        } else {
            var result = true
            oldList[oldItemPosition].list!!.forEachIndexed { index, it ->
                val newItem = newList[newItemPosition].list!![index]
                // Only pairs at the same index that are both MediaCacheItem are compared, and once
                // result turns false nothing sets it back.
                if (it is MediaCacheItem && newItem is MediaCacheItem && it.isFavorite != newItem.isFavorite) {
                    result = false
                    return@forEachIndexed
                }
            }
            result
        }
    }
}
