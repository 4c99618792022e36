/*
 * Pairs a featured row type with its child items, as FeaturedDataStore returns them.
 */
package com.miui.gallery.ui.featured.data

import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType

data class FeaturedDataItem(
    var type: MultiItemType,
    var data: List<BaseChildItemData>,
)
