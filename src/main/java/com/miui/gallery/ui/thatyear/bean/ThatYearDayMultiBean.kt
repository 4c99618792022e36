package com.miui.gallery.ui.thatyear.bean

import com.miui.gallery.provider.cache.IRecord

/**
 * 给 recyclerView 提供相应的数据
 */
data class ThatYearDayMultiBean(
    val type: ThatYearDayMultiType, // 对应 ThatYearDayMultiType， 对应3种状态： 内容、空状态、桩（内容最后一个 item，用于向上和向下滑动整页）
    val dayOfYear: String? = null, // 对应数据的天，如：15
    val list: List<IRecord>? = null // 同一天的数据集合
)
