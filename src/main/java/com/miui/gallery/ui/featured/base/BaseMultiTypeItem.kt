/*
 * Base for a featured row of one MultiItemType: subclasses supply its horizontal child items, and
 * the limited variant keeps only the first limit of them.
 */
package com.miui.gallery.ui.featured.base

import android.content.Context
import com.miui.gallery.ui.featured.type.MultiItemType

abstract class BaseMultiTypeItem(val itemType: MultiItemType) {

    /***
     * 获取水平横条(limit)限制条数
     */
    open fun getLimitedHorizontalItems(context: Context?,limit:Int,isPicker : Boolean): List<BaseChildItemData> {
        return getHorizontalItems(context,isPicker).take(limit)
    }

    abstract fun getHorizontalItems(context: Context?,isPicker:Boolean): List<BaseChildItemData>

}
