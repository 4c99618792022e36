/*
 * Tells DiffUtil how the featured page's row list changed: rows are matched purely by their
 * MultiItemType, and a matched row counts as unchanged only when its horizontal child items
 * compare equal. In NC mode extra rules force rows to rebind, based on where the STICKY row sits
 * in each list and on whether certain rows changed position. Both lists are only read, so one
 * callback describes one old/new pair.
 */
package com.miui.gallery.ui.featured.view

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.type.MultiItemType

class FeaturedDiffCallBack(
    val context: Context?,
    val isNCMode: Boolean,
    val oldList: List<BaseMultiTypeItem>,
    val newList: List<BaseMultiTypeItem>
) : DiffUtil.Callback() {
    /**
     * Index of the first STICKY row in oldList, or -1 when there is none; it is computed on first
     * use and then cached, and newStickyPosition works the same way on newList.
     */
    val oldStickyPosition: Int by lazy {
        oldList.forEachIndexed { index, baseMultiTypeItem ->
            if (baseMultiTypeItem.itemType == MultiItemType.STICKY) {
                return@lazy index
            }
        }
        -1
    }

    val newStickyPosition: Int by lazy {
        newList.forEachIndexed { index, baseMultiTypeItem ->
            if (baseMultiTypeItem.itemType == MultiItemType.STICKY) {
                return@lazy index
            }
        }
        -1
    }


    override fun getOldListSize(): Int {
        return oldList.size
    }


    override fun getNewListSize(): Int {
        return newList.size
    }


    /**
     * Identity is the row type alone, so two rows of the same type at any positions are treated as
     * the same item, and DiffUtil can report a move instead of a remove plus an insert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].itemType == newList[newItemPosition].itemType
    }


    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: MultiItemType = oldList[oldItemPosition].itemType
        val newItem: MultiItemType = newList[newItemPosition].itemType
        if (oldItem == newItem) {
            // TODAY_OF_YEAR rows are always reported unchanged, whatever their data.
            if (oldItem == MultiItemType.TODAY_OF_YEAR) {
                return true
            }
        }
        val oldListData = oldList[oldItemPosition].getLimitedHorizontalItems(context, 10, false)
        val newListData = newList[newItemPosition].getLimitedHorizontalItems(context, 10, false)
        if (isNCMode) {
            // 在 NC 模式下，新旧吸顶位置相差奇数时，刷新吸顶位置之后的全部类型
            val nowSize = Math.abs(oldStickyPosition - newStickyPosition)
            // Example: old sticky at 3 and new at 4 give 1, so every new row after position 4
            // rebinds; if one list has no sticky row, -1 against 2 gives 3, which is odd as well.
            if (nowSize % 2 == 1) {
                // 刷新newStickyPosition后接类型
                if (newItemPosition > newStickyPosition) {
                    return false
                }
            }
        }


        // In NC mode, people-and-pets, creation and more rows that changed position always rebind
        // even when their data is equal.
        if (oldItem == newItem && oldItem == MultiItemType.PEOPLE_AND_PETS && oldItemPosition != newItemPosition && isNCMode) {
            return false
        }

        if (oldItem == newItem && (oldItem == MultiItemType.CREATION || oldItem == MultiItemType.MORE) && oldItemPosition != newItemPosition && isNCMode) {
            return false
        }
        if (oldItem == newItem) {
            return comparedContent(oldItem, oldListData, newItem, newListData)
        }
        return false

    }

    /**
     * 对两个list的内容进行比较，如果内容一致，则返回true
     */
    fun comparedContent(
        oldItem: MultiItemType,
        oldListData: List<BaseChildItemData>,
        newItem: MultiItemType,
        newListData: List<BaseChildItemData>
    ): Boolean {
        // Rows with different child counts differ, two empty lists compare equal, and otherwise
        // children are compared pairwise with equals().
        if (oldListData.size != newListData.size) return false
        var i = 0
        for (data in oldListData) {
            val newData = newListData[i]
            if (data != newData && oldItem == newItem) return false

            // The casts require every child of a creation or more row to be CreationItemData or
            // MoreItemData, otherwise they throw ClassCastException.
            if (oldItem == MultiItemType.CREATION) {
                val oldItem = data as CreationItemData
                val newItem = newData as CreationItemData
                if (oldItem.datas != newItem.datas) return false
            }
            if (oldItem == MultiItemType.MORE) {
                val oldItem = data as MoreItemData
                val newItem = newData as MoreItemData
                if (oldItem.data != newItem.data) return false
            }
            i++
        }

        return true
    }
}
