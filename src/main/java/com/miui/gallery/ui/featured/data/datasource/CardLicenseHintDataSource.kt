package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.CardLicenseHintData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem

/***
 * 版权提醒横滑条对应的数据源
 */
class CardLicenseHintDataSource : FeaturedBaseDataSource {

    override fun fetchData(
        isPicker: Boolean,
        viewModel: PickViewModel?,
        count: Int,
        showAll: Boolean,
    ): List<BaseChildItemData> {
        val list : MutableList<BaseChildItemData> = mutableListOf()
        list.add(CardLicenseHintData())
        return  list
    }

    /**
     * The cast checks only that rawData is a List; element types are not checked at runtime.
     */
    override fun convertData(rawData: Any): List<BaseChildItemData>  =  rawData as List<BaseChildItemData>

    override fun dataType(): MultiItemType  = MultiItemType.CARD_LICENSE_HINT

    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        //版权申明不需要统计
        return emptyList()
    }

}
