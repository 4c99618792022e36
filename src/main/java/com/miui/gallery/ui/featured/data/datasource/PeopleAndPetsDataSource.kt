/*
 * Data source for the people and pets row: fetchData hands count and showAll to
 * PeopleFeatureDataManager and ignores picker mode. fetchTrackData runs six COUNT queries through
 * FaceManager and returns three track items: people, groups and pets.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.people.PeopleFeatureDataManager
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.util.logger.DefaultLogger

class PeopleAndPetsDataSource : FeaturedBaseDataSource{
    override fun fetchData(
        isPicker: Boolean,
        viewModel: PickViewModel?,
        count: Int,
        showAll: Boolean,
    ): List<BaseChildItemData>  {
        var peopleFeatureList = PeopleFeatureDataManager.fetchPeopleFeatureData(count, showAll)
        DefaultLogger.i("FeaturedDataStore", "PeopleAndPetsDataSource data size: ${peopleFeatureList.size}")
        return peopleFeatureList
    }

    override fun convertData(rawData: Any): List<BaseChildItemData>  = rawData as List<BaseChildItemData>

    override fun dataType(): MultiItemType = MultiItemType.PEOPLE_AND_PETS

    /**
     * Each item carries a cluster or group count as size, then the matching face or image count,
     * then 0. People include rows whose type column is NULL, because in SQL NULL != 'PET' is not
     * true and needs the explicit IS NULL. Pets use the exact complement, so people plus pets
     * equals each table's total rows. Groups are counted with no type filter.
     */
    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        //始终获取全部
        return listOf(
            FeaturedDataTrackItem(
                type = MultiItemType.PEOPLE_AND_PETS,
                name = "人物",
                size = FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM FaceClusterInfo WHERE clusterType IS NULL OR clusterType != 'PET'"),
                FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM FaceInfo WHERE faceType IS NULL OR faceType != 'PET'")
                , 0
            ),
            FeaturedDataTrackItem(
                type = MultiItemType.PEOPLE_AND_PETS,
                name = "群组",
                size = FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM GroupInfo"),
                FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM GroupImageInfo")
                , 0
            ),
            FeaturedDataTrackItem(
                type = MultiItemType.PEOPLE_AND_PETS,
                name = "宠物",
                size = FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM FaceClusterInfo WHERE clusterType IS NOT NULL AND clusterType = 'PET'"),
                FaceManager.getTrackNum("SELECT COUNT(*) AS count FROM FaceInfo WHERE faceType IS NOT NULL AND faceType = 'PET'")
                , 0
            )
        )
    }

}
