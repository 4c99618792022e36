/*
 * Supplies the that-year-today card. fetchData returns a single TodayOfYearData whatever its
 * arguments, and convertData passes that list through. fetchTrackData reports one track item with
 * the image and video counts for today.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.GalleryApp
import com.miui.gallery.card.scenario.TodayOfYearUtils
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.TodayOfYearData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem

/**
 * 那年今日组件数据源
 *
 */
class ThatYearTodayDataSource : FeaturedBaseDataSource {

    override fun fetchData(
        fullLoad: Boolean,
        pickViewModel: PickViewModel?,
        limitCount: Int,
        firstLoad: Boolean
    ): List<BaseChildItemData> {
        val data: MutableList<BaseChildItemData> = mutableListOf()
        data.add(TodayOfYearData())
        return data
    }


    override fun convertData(rawData: Any): List<BaseChildItemData> {
        return rawData as List<BaseChildItemData>
    }

    override fun dataType(): MultiItemType {
        return MultiItemType.TODAY_OF_YEAR
    }

    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        val info = TodayOfYearUtils.getTodayOfYearInfoByToday(
            GalleryApp.sGetAndroidContext(), Int.MAX_VALUE
        )
        // A null itemInfo counts as zero items.
        val size = info.itemInfo?.size ?: 0
        val type = MultiItemType.TODAY_OF_YEAR
        // The entry count is fixed at 1, and images are total items minus videoCount. For example,
        // 10 items with 3 videos report 7 images and 3 videos.
        return listOf(FeaturedDataTrackItem(type, type.title, 1, size - info.videoCount, info.videoCount))
    }

}
