/*
 * Contract for one featured row's data: fetchData returns raw data of any type, convertData turns
 * it into child items, dataType is the key used to find the source, and fetchTrackData supplies
 * statistics.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem

interface FeaturedBaseDataSource {

    /**
    * 获取数据，实现类可将返回值设置为具体的类型
    * **/
    fun fetchData(
        isPicker: Boolean,
        viewModel: PickViewModel?,
        count : Int,
        showAll:Boolean = true
    ): Any

    /**
     * Must accept whatever this source's own fetchData returns.
     */
    fun convertData(rawData: Any): List<BaseChildItemData>

    fun dataType(): MultiItemType

    /***
     * 灵感洞察 统计所需数据
     ***/
    fun fetchTrackData(): List<FeaturedDataTrackItem>
}
