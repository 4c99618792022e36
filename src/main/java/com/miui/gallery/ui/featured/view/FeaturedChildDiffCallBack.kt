/*
 * Compares two lists of featured child items for DiffUtil. Items match by id and item type.
 * Contents match by equality, with a further check of the datas or data lists for CREATION and
 * MORE items. A TODAY_OF_YEAR item is always the same item with unchanged contents, so DiffUtil
 * reports no move or rebind for it.
 */
package com.miui.gallery.ui.featured.view

import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.type.MultiItemType

class FeaturedChildDiffCallBack(
    private val oldList: List<BaseChildItemData>,
    private val newList: List<BaseChildItemData>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // itemType为今年的今天时，直接视为同个item
        if (oldItem.itemType == MultiItemType.TODAY_OF_YEAR &&
            newItem.itemType == MultiItemType.TODAY_OF_YEAR
        ) return true
        // The TODAY_OF_YEAR check matches two TODAY_OF_YEAR items without comparing their ids.
        return !(oldItem.id != newItem.id || oldItem.itemType != newItem.itemType)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Only the old type is checked: items reach here after areItemsTheSame paired them, and
        // that pairing puts an old TODAY_OF_YEAR item with a new TODAY_OF_YEAR item, reported
        // unchanged whatever it holds.
        if (oldItem.itemType == MultiItemType.TODAY_OF_YEAR) return true
        return if (oldItem != newItem) {
            false
        } else if (oldItem.itemType == MultiItemType.CREATION &&
            ((oldItem as CreationItemData).datas != (newItem as CreationItemData).datas)
        ) {
            false
        } else if (oldItem.itemType == MultiItemType.MORE &&
            ((oldItem as MoreItemData).data != (newItem as MoreItemData).data)
        ) {
            false
        } else {
            // Reached only for equal items, so this is true unless the types differ.
            oldItem.itemType == newItem.itemType
            // true数据不变，false数据变了
        }

    }

}
