/*
 * Supplies the pinned items for the album page's frequently-used strip. fetchData takes pinned
 * collections from PinnedOperationManager, drops people-group pins that fail
 * shouldRemovePeopleGroup and keeps the first 14. It refreshes the type of normal-album pins from
 * their stored album and maps each pin to item data. convertData returns that list unchanged.
 * fetchTrackData splits every pinned entry into system albums and the rest, and reports a count
 * and photo total for each side.
 */
package com.miui.gallery.ui.featured.data.datasource

import com.miui.gallery.GalleryApp
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.pinned.PinnedUtils
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.pinned.toPinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 主页相册页常用相册组件数据源
 *
 */
class StickyAlbumDataSource : FeaturedBaseDataSource {

    override fun fetchData(
        fullLoad: Boolean,
        pickViewModel: PickViewModel?,
        limitCount: Int,
        firstLoad: Boolean
    ): List<BaseChildItemData> {
        // A null result from the manager leaves data null. The safe calls below then skip all
        // work, and an empty list is returned.
        val data = PinnedOperationManager.getInstance()
            .fetchPinnedData(fullLoad, pickViewModel)?.toMutableList()
        DefaultLogger.i("FeaturedDataStore", "StickyAlbumDataSource data size: ${data?.size}, fastShow: $firstLoad")
        // 13 is the people group pin type
        data?.removeIf {
            if (it.type == 13) {
                shouldRemovePeopleGroup(it)
            } else {
                false
            }
        }
        val newData: MutableList<BaseChildItemData> = mutableListOf()
        data?.take(14)?.forEach {
            var albumBean: Album? = null
            // Only pins whose type is in photoNormalAlbumTypeList are looked up. When the album is
            // found, the pin type is replaced by getPinType. Otherwise albumBean stays null and is
            // passed as null to the mapper.
            if (PinnedCollectionsDbUtils.photoNormalAlbumTypeList.contains(it.type)) {
                albumBean = AlbumDataHelper.queryAlbumForPinned(
                    GalleryApp.sGetAndroidContext(), it.localCollectionId
                )
                albumBean?.let { album ->
                    it.type = AlbumMaskMenuHelper.getPinType(album)
                }
            }
            newData.add(it.toPinnedAlbumItemData(albumBean))
        }
        return newData
    }


    override fun convertData(rawData: Any): List<BaseChildItemData> {
        return rawData as List<BaseChildItemData>
    }

    override fun dataType(): MultiItemType {
        return MultiItemType.STICKY
    }

    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        // A null result becomes an empty list, which gives two items with zero counts.
        val data = PinnedOperationManager.getInstance().fetchPinnedData(
            false, null, true
        ) ?: emptyList()
        // An entry counts as system only when its localCollectionId is non-null and isSystemAlbum
        // returns true for it as a Long. Every other entry goes to the pinned side.
        val (sys, pinned) = data.partition {
            it?.localCollectionId?.let { item ->
                PinnedUtils.isSystemAlbum(item.toLong())
            } == true
        }

        return listOf(
            FeaturedDataTrackItem(
                MultiItemType.STICKY, "系统相册", sys.size, sys.sumOf {
                    it.photoCount
                }, 0
            ),
            FeaturedDataTrackItem(
                MultiItemType.STICKY, "置顶相册", pinned.size, pinned.sumOf {
                    it.photoCount
                }, 0
            )
        )
    }

    /**
     * Returns true, meaning remove, when the id is null or empty, when the group has no
     * collections, or when the existence check fails for the collected mMediaId values.
     */
    fun shouldRemovePeopleGroup(item: PinnedCollections): Boolean {
        if (item.localCollectionId.isNullOrEmpty()) {
            return true
        }
        val groupCollectionList = PeopleDBUtils.queryGroupCollection(item.localCollectionId)
        if (groupCollectionList.isEmpty()) {
            return true
        }
        val idList = ArrayList<Long>(groupCollectionList.size)
        for (groupCollection in groupCollectionList) {
            idList.add(groupCollection.mMediaId)
        }
        return !PeopleDBUtils.checkCollectionImageExistenceByCloudIdList(idList)
    }

}
