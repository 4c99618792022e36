/*
 * Builds analytics parameter maps for the featured page and sends them through TrackController,
 * logging each map first. Public track methods fill a HashMap with string keys and pass it to one
 * of three senders: click, expose or status. Helper methods work out the label values these maps
 * carry, such as album type strings, card tip ids and module positions adjusted for hidden cards.
 * trackOrderChange produces the OrderChange list that trackCustomDialog then attaches, and
 * getFeaturedDataTrack gathers per-module statistics into a JSON array.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.GalleryApp
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.model.CustomOrderItem
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.data.FeaturedDataStore
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.type.ItemTypeSortManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object FeaturedTrackUtils {

    private const val TAG = "FeaturedTrackUtils"

    /**
     * Logs the params at debug level and forwards them unchanged to TrackController as a click
     * event; the card, creation and custom-dialog trackers in this object all end here.
     */
    fun trackClick(params: Map<String, Any>) {
        DefaultLogger.d(
            TAG,
            "trackClick -> $params"
        )
        TrackController.trackClick(params)
    }

    /**
     * Expose counterpart of trackClick, used by the people-and-pets and album expose helpers
     * below.
     */
    fun trackExpose(params: Map<String, Any>) {
        DefaultLogger.d(
            TAG,
            "trackExpose -> $params"
        )
        TrackController.trackExpose(params)
    }

    /**
     * Status-event counterpart of trackClick; in this object only trackFeaturedCardLongClick sends
     * through it.
     */
    fun trackStatus(params: MutableMap<String, Any>) {
        DefaultLogger.d(
            TAG,
            "trackStats -> $params"
        )
        TrackController.trackStatus(params)
    }

    /**
     * 推荐卡片访问统计
     */
    fun trackFeaturedCardClick(
        tip: String, module: String, moduleLocation: Int,
        albumSatus: String, albumName: String, elementName: String, albumType: String
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["module_location"] = moduleLocation
        params["album_status"] = albumSatus
        params["album_name"] = albumName
        params["element_name"] = elementName
        params["album_type"] = albumType
        trackClick(params)
    }

    fun trackFeaturedStickyCardClick(
        tip: String, module: String, subModule: String, moduleLocation: Int,
        albumSatus: String, albumName: String, elementName: String, albumType: String,
        albumNum: Int, albumLocation: Int,
    ) {
        // Same keys as the nine-argument trackFeaturedCardClick, plus sub_module.
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["sub_module"] = subModule
        params["module_location"] = moduleLocation
        params["album_status"] = albumSatus
        params["album_name"] = albumName
        params["element_name"] = elementName
        params["album_type"] = albumType
        params["album_num"] = albumNum
        params["album_location"] = albumLocation
        trackClick(params)
    }

    /**
     * 推荐卡片访问统计
     */
    fun trackFeaturedCardClick(
        tip: String, module: String, moduleLocation: Int,
        albumSatus: String, albumName: String, elementName: String, albumType: String,
        albumNum: Int, albumLocation: Int
    ) {
        // Overload that adds album_num and album_location to the seven keys of the shorter
        // version; both overloads send a click event.
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["module_location"] = moduleLocation
        params["album_status"] = albumSatus
        params["album_name"] = albumName
        params["element_name"] = elementName
        params["album_type"] = albumType
        params["album_num"] = albumNum
        params["album_location"] = albumLocation
        trackClick(params)
    }

    fun trackFeaturedCardLongClick(
        tip: String, module: String, albumType: String,
        albumName: String, elementName: String
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["album_type"] = albumType
        params["album_name"] = albumName
        params["element_name"] = elementName
        // Long presses go out as status events rather than clicks, and they carry no
        // module_location.
        trackStatus(params)
    }

    /**
     * 创意卡片进入创建编辑流程统计
     */
    fun trackCreationMoreClick(
        tip: String,
        module: String,
        moduleLocation: Int,
        count: String,
        elementName: String
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["module_location"] = moduleLocation
        params["count"] = count
        params["element_name"] = elementName
        trackClick(params)
    }

    /**
     * 创意卡片进入创建编辑流程统计
     */
    fun trackCreationMoreClick(
        tip: String,
        module: String,
        moduleLocation: Int,
        count: String,
        elementName: String,
        albumNum: Int,
        albumLocation: Int
    ) {
        // Same as the five-argument overload, with album_num and album_location added; count is
        // passed through as a string.
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["module"] = module
        params["module_location"] = moduleLocation
        params["count"] = count
        params["element_name"] = elementName
        params["album_num"] = albumNum
        params["album_location"] = albumLocation
        trackClick(params)
    }

    /**
     * 自定义弹窗访问统计
     */
    @JvmOverloads
    fun trackCustomDialog(
        element: String,
        action: List<OrderChange> = listOf()
    ) {
        // Every custom-dialog event shares a fixed tip and module, and only element_name changes
        // per call. Because of @JvmOverloads, Java callers can leave out action, which then
        // defaults to an empty list.
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = "403.131.10.1.37894"
        params["module"] = "自定义"
        params["element_name"] = element

        // album_files is attached only when there are changes, so an event with no changes sends
        // three keys; each OrderChange becomes a four-key map.
        if(action.isNotEmpty()){
            params["album_files"] = action.map { change ->
                mapOf(
                    "module" to change.module,
                    "act_type" to change.act_type,
                    "action_pre" to change.action_pre,
                    "action_after" to change.action_after
                )
            }
        }

        trackClick(params)
    }

    /**
     * One entry per module whose position or visibility differs, as produced by trackOrderChange
     * and serialized by trackCustomDialog.
     */
    data class OrderChange(
        val module: String,
        val act_type: String,
        val action_pre: Int,
        val action_after: Int
    )

    /**
     * 比较自定义界面变化
     */
    fun trackOrderChange(
        adapterData: List<CustomOrderItem>,
        customOrderList: List<CustomOrderItem>
    ): List<OrderChange> {
        /**
         * Compares the two lists by itemType: adapterData is the reference, and customOrderList is
         * walked in its own order. Modules missing from adapterData are skipped. If adapterData
         * repeats an itemType, associateBy keeps the last such item, while indexOf returns the
         * position of the first equal one.
         */
        val action = mutableListOf<OrderChange>()
        val adapterDataMap = adapterData.associateBy { it.itemType }
        customOrderList.forEachIndexed { index, item ->
            val originalItem = adapterDataMap[item.itemType] ?: return@forEachIndexed
            val originalIndex = adapterData.indexOf(originalItem)
            // Example: adapterData [A,B,C] and customOrderList [B,A,C] with no display change give
            // order entries for B (index 0, originalIndex 1) and A (index 1, originalIndex 0); C
            // is unchanged and skipped.
            val hasOrderChange = originalIndex != index
            val displayChanged = item.displayStatus != originalItem.displayStatus
            if (hasOrderChange || displayChanged) {
                val actType = mutableListOf<String>()
                if (hasOrderChange) actType.add("改变顺序")
                // When both order and visibility differ, act_type joins the two labels with +; the
                // visibility label is chosen from the display status of the adapterData item.
                if (displayChanged) actType.add(if (originalItem.displayStatus) "显示" else "隐藏")
                // action_pre holds the position in customOrderList and action_after holds the
                // position in adapterData.
                action.add(
                    OrderChange(
                        module = item.itemType.title,
                        act_type = actType.joinToString("+"),
                        action_pre = index,
                        action_after = originalIndex
                    )
                )
            }
        }

        return action
    }

    /**
     * 置顶
     */
    fun getStickyAlbumType(mItemData: PinnedAlbumItemData): String {
        // Passes the item's pin type and album id to the overload below, so both entry points
        // share one decision.
        return getStickyAlbumType(mItemData.mType, mItemData.albumId)
    }

    /**
     * 置顶相册
     */
    fun getStickyAlbumType(type: Int, albumId: String): String {
        // 只有这些置顶类型对应真实相册，其余都是虚拟相册
        if (type != 1 && type != 2 && type != 3 && type != 4 &&
            type != 5 && type != 8 && type != 16 && type != 17
        ) {
            // Pin types outside the eight listed values get the virtual-album label, with no album
            // lookup.
            return "虚拟相册"
        }
        // An empty id skips the query and yields the unknown label, as does a query that finds no
        // album.
        if (StringUtils.isEmpty(albumId)) {
            return "未知"
        }
        // The lookup uses the application context, so no Activity is needed; the album's category
        // then comes from getAlbumType.
        val album = AlbumDataHelper.queryAlbumForPinned(GalleryApp.sGetAndroidContext(), albumId)
        if (null != album) {
            return getAlbumType(album)
        }
        return "未知"
    }

    /**
     * 相册
     */
    fun getPhotoAlbumType(mItemData: AlbumChildItemData): String {
        // A null source gives the unknown label instead of throwing, whereas trackAlbumExpose
        // asserts that source is non-null.
        val source = mItemData.source
        if (null != source) {
            return getAlbumType(source)
        }
        return "未知"
    }

    /**
     * 相册
     */
    fun getAlbumType(album: Album): String {
        // 自建相册
        if (album.isUserCreateAlbum) {
            // The checks run in a fixed order and the first true flag wins, so an album that is
            // both user-created and shared is reported as user-created; an album matching none of
            // the six flags falls through to the app-album label.
            return "自建相册"
        }

        // 系统相册
        if (album.isSystemAlbum) {
            return "系统相册"
        }

        // 其他相册
        if (album.isOtherAlbums) {
            return "其他相册"
        }

        // 特殊相册: 宝宝，家庭屏保，共享
        if (album.isBabyAlbum) {
            return "特殊相册_宝宝"
        }
        if (album.isHomeAlbum) {
            return "特殊相册_家庭屏保"
        }
        if (album.isShareAlbum) {
            return "特殊相册_共享"
        }
        return "APP相册"
    }

    fun getCardTip(itemType: MultiItemType): String {
        // Maps each featured card type to its fixed tip id; any type not listed returns an empty
        // string, which callers put into the params as it is.
        if (itemType == MultiItemType.TODAY_OF_YEAR) {
            return "403.131.1.1.37842"
        } else if (itemType == MultiItemType.STICKY) {
            return "403.131.5.1.37846"
        } else if (itemType == MultiItemType.PEOPLE_AND_PETS) {
            return "403.131.4.1.37845"
        } else if (itemType == MultiItemType.PHOTO_ALBUM) {
            return "403.131.6.1.37847"
        } else if (itemType == MultiItemType.JOURNEY) {
            return "403.131.2.1.37843"
        } else if (itemType == MultiItemType.TIME) {
            return "403.131.3.1.37844"
        } else if (itemType == MultiItemType.CREATION) {
            return "403.131.7.1.37848"
        } else if (itemType == MultiItemType.MORE) {
            return "403.131.8.1.37849"
        }
        return ""
    }

    fun trackPeopleAndPetsExpose(
        moduleLocation: Int, data: BaseChildItemData?, albumNum: Int, albumLocation: Int
    ) {
        // Null data sends nothing, and so does data that is not a PeopleAndPetsItemData.
        if (null == data) {
            return
        }
        if (data is PeopleAndPetsItemData) {
            val itemType = data.itemType
            // A capacity of 8 with load factor 1.0 holds the eight keys put below without a
            // resize.
            val params = HashMap<String, Any>(8, 1.0f)
            // itemType!! throws if the item carries no type.
            params["tip"] = getCardTip(itemType!!)
            params["module"] = "人物与宠物"
            params["module_location"] = moduleLocation
            params["album_location"] = albumLocation
            params["album_num"] = albumNum
            // Groups are checked before pets, so a group of pets is labeled as a group; this label
            // also becomes album_name when the title is null or empty.
            val typeStr = if (data.isAlbumGroups()) {
                "群组"
            } else if (data.isPet()) {
                "宠物"
            } else {
                "人物"
            }
            val title = data.getTitle()
            params["album_name"] =
                if (title.isNullOrEmpty()) typeStr else title
            params["album_status"] = "正常"
            params["album_type"] = typeStr
            trackExpose(params)
        }
    }

    fun getModuleLocation(baseViewHolder: BaseViewHolder<*>): Int {
        // Starts from the layout position and subtracts one for each of the first two adapter
        // positions whose bound holder is not visible, so hidden leading cards are not counted;
        // without a parent RecyclerView the raw position is returned.
        var position = baseViewHolder.layoutPosition
        val parentRecyclerView = baseViewHolder.getParentRecyclerView() ?: return position
        when (position) {
            // Position 0 has no cards before it and is returned as it is.
            0 -> return position

            1 -> {
                // At position 1, only the holder at adapter position 0 can come before it.
                val firstViewHolder =
                    parentRecyclerView.findViewHolderForAdapterPosition(0) as? BaseViewHolder<*>
                if (null != firstViewHolder && !firstViewHolder.isVisible()) {
                    position--
                }
            }

            else ->
                for (i in 0 until 2) {
                    // Example: position 4 with the holders at 0 and 1 both hidden returns 2; a
                    // position with no bound holder, or with a holder that is not a
                    // BaseViewHolder, is skipped and not counted.
                    val viewHolder =
                        parentRecyclerView.findViewHolderForAdapterPosition(i) as? BaseViewHolder<*>
                            ?: continue
                    if (!viewHolder.isVisible()) {
                        position--
                    }
                }
        }
        return position
    }

    fun getTitle(title: String?): String {
        // Null becomes the unknown label; an empty string is kept as it is.
        return title ?: "未知"
    }

    fun trackAlbumExpose(
        moduleLocation: Int, data: BaseChildItemData?, albumNum: Int, albumLocation: Int
    ) {
        if (null == data) {
            return
        }
        val itemType = data.itemType
        // Unlike trackPeopleAndPetsExpose, any item type is accepted, and module comes from the
        // type's title; itemType!! throws when the type is null.
        val params = HashMap<String, Any>(8, 1.0f)
        params["tip"] = getCardTip(itemType!!)
        params["module"] = itemType.title
        params["module_location"] = moduleLocation
        params["album_name"] = getTitle(data.getTitle())
        // album_type is added only for AlbumChildItemData, and source!! throws if that item has no
        // source.
        if (data is AlbumChildItemData) {
            params["album_type"] = getAlbumType(data.source!!)
        }
        params["album_location"] = albumLocation
        params["album_num"] = albumNum
        trackExpose(params)
    }

    /**
     *  获取精选页各模块的统计数据
     */
    @Throws(JSONException::class)
    fun getFeaturedDataTrack(): JSONArray {
        val types = ItemTypeSortManager.getItemTypes()
        // An empty type list returns an empty array with no summary object.
        if (types.isEmpty()) {
            return JSONArray()
        }

        val json = JSONArray()
        // 模块类型和数量
        val typeJson = JSONObject()
        // When types exist, the first element is a summary holding the module count, and per-type
        // entries follow in the order getItemTypes returns.
        typeJson.put("module", "整体")
        typeJson.put("module_num", types.size)
        json.put(typeJson)

        // 每个模块的统计数据
        types.forEach { type ->
            try {
                // A failure while reading or converting one type's data is logged, and the loop
                // moves on to the next type; entries already added for that type stay in the
                // array. A null list adds nothing.
                val trackDataList = FeaturedDataStore.getTrackDataByType(type)
                trackDataList?.forEach {
                    json.put(it.toJson())
                }
            } catch (e: Exception) {
                DefaultLogger.e(TAG, e)
            }
        }
        return json
    }

}
