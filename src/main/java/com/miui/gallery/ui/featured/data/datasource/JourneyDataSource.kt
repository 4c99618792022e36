/*
 * Data source for the journey row, backed by one JourneyCollectionRepositoryImpl per instance.
 * fetchData asks the repository for featured items, passing count and the picker view model.
 * fetchTrackData counts all collections and sums their member media.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.biz.journey.data.repository.IJourneyCollectionRepository
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.util.logger.DefaultLogger

class JourneyDataSource : FeaturedBaseDataSource {

    /**
     * Created once per data source instance, so FeaturedDataStore reuses the same repository for
     * every fetch of this source.
     */
    private val journeyDataRepo: IJourneyCollectionRepository = JourneyCollectionRepositoryImpl()

    override fun fetchData(
        isPicker: Boolean,
        viewModel: PickViewModel?,
        count: Int,
        showAll: Boolean,
    ): List<BaseChildItemData> {
        // The second argument is fixed to true; isPicker and showAll are not passed on.
        val data =
            journeyDataRepo.queryJourneyCollectionFeaturedItems(count, true, viewModel)
        DefaultLogger.i("FeaturedDataStore", "JourneyDataSource data size: ${data.size}")
        return data
    }

    override fun convertData(rawData: Any): List<BaseChildItemData> {
        return rawData as List<BaseChildItemData>
    }

    override fun dataType(): MultiItemType {
        return MultiItemType.JOURNEY
    }


    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        //始终获取全部
        val data = journeyDataRepo.queryAllJourneyCollections()
        // Example: collections with 3 and 5 member media give data.size 2 and mediaCount 8.
        var mediaCount = 0
        data.forEach {
            mediaCount += it.journeyMemberMediaCount
        }
        return listOf(
            FeaturedDataTrackItem(
                type = MultiItemType.JOURNEY,
                name = MultiItemType.JOURNEY.title,
                data.size, mediaCount, 0
            ),
        )
    }
}
