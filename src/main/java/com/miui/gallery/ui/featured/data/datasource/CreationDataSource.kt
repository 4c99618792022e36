/*
 * Data source for the creation row. It wraps the whole list from CreationUtil in a single
 * CreationItemData with id 0, or returns an empty list when that list is invalid. Track data
 * reports the size of the list fetched with showAll false.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.creation.CreationUtil
import com.miui.gallery.util.logger.DefaultLogger

/***
 * 创作横滑条对应的数据源
 */
class CreationDataSource : FeaturedBaseDataSource {

    /**
     * Ignores isPicker, viewModel and count; only showAll reaches CreationUtil.
     */
    override fun fetchData(isPicker: Boolean, viewModel: PickViewModel?, count: Int,showAll:Boolean): List<CreationItemData> {
        val hintDataList = CreationUtil.getCreationDataList(showAll)
        val hintItemData =  mutableListOf<CreationItemData>().apply {
            if (BaseMiscUtil.isValid(hintDataList)) {
                val data = CreationItemData()
                data.datas = hintDataList
                data.id = 0
                add(data)
            }
        }
        // size stays 0 when no wrapper was added and is nullable because datas is; it is only
        // logged.
        var  size: Int? =  0
        if (hintItemData.size > 0) {
            size = hintItemData[0].datas?.size
        }
        DefaultLogger.i("FeaturedDataStore", "CreationDataSource data size: $size")
        return hintItemData
    }



    override fun convertData(rawData: Any): List<BaseChildItemData> = rawData as List<BaseChildItemData>

    override fun dataType(): MultiItemType = MultiItemType.CREATION


    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        // Uses showAll false, so the tracked size can differ from what fetchData returns with the
        // default showAll true.
        val hintDataList = CreationUtil.getCreationDataList(false)
        return listOf(
            FeaturedDataTrackItem(
                type = MultiItemType.CREATION,
                name = MultiItemType.CREATION.title,
                size = hintDataList.size, 0, 0
            ),
        )
    }

}
