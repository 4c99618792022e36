/*
 * Data source for the More row: fetchData packs the list from FeatureMoreUtil into one
 * MoreItemData with id 0, and convertData wraps that single object in a one-element list. Track
 * data counts the list from the synchronous getter.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.logger.DefaultLogger

/***
 * 数据源统一提供，统一按照【更多】的数据
 **/
class MoreDataSource : FeaturedBaseDataSource {

    override fun fetchData(isPicker: Boolean, viewModel: PickViewModel?,count : Int, showAll:Boolean): MoreItemData {
        val datalist =  MoreItemData()
        datalist.id = 0
        // isPicker, viewModel and showAll are passed through; count is ignored.
        var childMultiItemCardList = FeatureMoreUtil.getMoreDataList(isPicker, viewModel,showAll)
        datalist.data = childMultiItemCardList
        // data is nullable, so the log can print null.
        DefaultLogger.i("FeaturedDataStore", "MoreDataSource data size: ${datalist.data?.size.toString()}")
        return datalist
    }

    override fun convertData(rawData: Any): List<BaseChildItemData>  {
        // Unlike the list-returning sources, rawData here is one MoreItemData, so passing a list
        // throws ClassCastException.
        return listOf(rawData as MoreItemData)
    }


    override fun dataType(): MultiItemType = MultiItemType.MORE


    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        //始终获取全部
        val moreDataListSync = FeatureMoreUtil.getMoreDataListSync()
        return listOf(
            FeaturedDataTrackItem(
                type = MultiItemType.MORE,
                name = MultiItemType.MORE.title,
                size = moreDataListSync.size, 0, 0
            ),
        )
    }

}
