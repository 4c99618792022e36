/*
 * Turns one featured section's data into the child items shown in its horizontal row.
 * getHorizontalItems uses the pick flag to choose a builder: getChildItemByType for the normal
 * view or getPickChildItemByType for pick mode. The normal builder passes most section types
 * through and replaces TODAY_OF_YEAR with one new TodayOfYearData. For CREATION and MORE it splits
 * the first entry's inner list into fixed-width chunks. The pick builder keeps fewer types and
 * filters STICKY and MORE entries, and types not handled by a builder give an empty list.
 */
package com.miui.gallery.ui.featured.items

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.data.CreationItemData
import com.miui.gallery.ui.featured.data.FeaturedDataItem
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.data.TodayOfYearData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.StringUtils

class FeaturedTypeItem(val itemData: FeaturedDataItem) : BaseMultiTypeItem(itemData.type) {

    override fun getHorizontalItems(context: Context?, isPick: Boolean): List<BaseChildItemData> {
        return if (isPick) {
            getPickChildItemByType(itemData)
        } else {
            getChildItemByType(context, itemData)
        }
    }

    /**
     * Builds the rows for the normal view. If the data list fails isValid, an empty list comes
     * back before the type is checked. columnCount starts at 4 and matters only for CREATION and
     * MORE.
     */
    fun getChildItemByType(
        context: Context?,
        item: FeaturedDataItem
    ): List<BaseChildItemData> {
        val result = ArrayList<BaseChildItemData>()
        if (!BaseMiscUtil.isValid(item.data)) return result
        var columnCount = 4
        when (item.type) {
            MultiItemType.TIME,
            MultiItemType.PHOTO_ALBUM,
            MultiItemType.PEOPLE_AND_PETS,
            MultiItemType.JOURNEY,
            MultiItemType.STICKY -> {
                item.data?.forEach { result.add(it) }
            }
            // This branch ignores item.data, so the row is always one new TodayOfYearData.
            MultiItemType.TODAY_OF_YEAR -> {
                return listOf(TodayOfYearData())
            }
            MultiItemType.CREATION -> {
                // NC mode widens each chunk to 5 entries, and the check casts the context to
                // FragmentActivity.
                val isNcMode = context != null && FragmentJumpUtil.isNCMode(context as FragmentActivity)
                if (isNcMode) {
                    columnCount = 5
                }
                // Only the first element of item.data is read, and only if it is a
                // CreationItemData. Its datas list is copied into new CreationItemData chunks, and
                // the wrapper itself is not added.
                val creationList = ArrayList<CreationItemData>()
                (item.data?.get(0) as? CreationItemData)?.datas?.let {
                    if (BaseMiscUtil.isValid(it)) {
                        // This is ceiling division: 10 entries with 4 columns give 10/4+1 = 3
                        // chunks.
                        val childColumnCount = it.size.let { size ->
                            if (size % columnCount != 0) {
                                size / columnCount + 1
                            } else {
                                size / columnCount
                            }
                        }
                        for(i in 0 until childColumnCount){
                            val creationItemData = CreationItemData().apply {
                                datas = ArrayList()
                                // The last chunk takes what is left: with 10 entries and 4
                                // columns, chunk 2 gets min(10-8, 4) = 2 entries, at indices 8 and
                                // 9.
                                for(j in 0 until minOf(it.size - i * columnCount, columnCount)){
                                    datas.add(it[j + i * columnCount])
                                }
                                id = i.toLong()
                            }
                            creationList.add(creationItemData)
                        }
                    }
                }

                creationList.forEach { result.add(it) }
            }
            MultiItemType.MORE -> {
                val isNcMode = context != null && FragmentJumpUtil.isNCMode(context as FragmentActivity)
                // Chunk width for MORE is 5 in NC mode. Otherwise it is 4 when the first entry is
                // a MoreItemData with more than 7 sub-items, and 7 in all other cases. So 8
                // sub-items make two chunks of 4, while 6 fit in one chunk.
                val firstDataItem = item.data!![0]
                if (isNcMode) {
                    columnCount = 5
                } else {
                    columnCount = if (firstDataItem is MoreItemData) {
                        if (firstDataItem.data.size > 7) {
                            4
                        } else {
                            7
                        }
                    } else {
                        7
                    }
                }
                val moreList = ArrayList<MoreItemData>()
                val moreData = item.data?.get(0)
                if (moreData is MoreItemData) {
                    // This is the same ceiling split as for CREATION, applied to the first
                    // MoreItemData's sub-items, with chunk ids counting from 0.
                    moreData.data.let {
                        if (BaseMiscUtil.isValid(it)) {
                            val childColumnCount = it.size.let { size ->
                                if (size % columnCount != 0) {
                                    size / columnCount + 1
                                } else {
                                    size / columnCount
                                }
                            }
                            for(i in 0 until childColumnCount){
                                val moreItemData = MoreItemData().apply {
                                    data = ArrayList()
                                    for(j in 0 until minOf(it.size - i * columnCount, columnCount)){
                                        data.add(it[j + i * columnCount])
                                    }
                                    id = i.toLong()
                                }
                                moreList.add(moreItemData)
                            }
                        }
                    }
                }

                moreList.forEach { result.add(it) }
            }
            else -> {
                // Types not listed above produce no children.
                return emptyList()
            }
        }
        return result
    }

    /**
     * Pick-mode builder. TIME, TODAY_OF_YEAR and CREATION fall into the empty branch, and kept
     * entries are not chunked.
     */
    fun getPickChildItemByType(item: FeaturedDataItem): List<BaseChildItemData> {
        val result = ArrayList<BaseChildItemData>()
        if (!BaseMiscUtil.isValid(item.data)) return result
        when (item.type) {
            MultiItemType.PEOPLE_AND_PETS,
            MultiItemType.JOURNEY,
            MultiItemType.PHOTO_ALBUM -> {
                item.data?.forEach { result.add(it) }
            }
            MultiItemType.STICKY -> {
                item.data?.forEach {
                    // In a STICKY section only PinnedAlbumItemData entries can be kept.
                    if (it is PinnedAlbumItemData) {
                        // Pinned albums of type 10 and 6 are left out in pick mode
                        if (!(it.mType == 10 || it.mType == 6)) {
                            result.add(it)
                        }
                    }
                }
            }

            MultiItemType.MORE -> {
                item.data?.forEach {
                    if (it is MoreItemData) {
                        // removeIf edits the entry's own list in place, so later reads of this
                        // item no longer see the recent_delete sub-items. An entry left with
                        // nothing valid is skipped.
                        it.data.removeIf { subItem -> StringUtils.equalsIgnoreCase(subItem.type, "recent_delete") }
                        if (BaseMiscUtil.isValid(it.data)) {
                            result.add(it)
                        }
                    }
                }
            }

            else -> {
                return emptyList()
            }
        }
        return result
    }
}
