/*
 * Builds the ordered list of home-page section types from the stored custom order, repairing and
 * re-saving that order on the way, and keeps the result in memory. getItemTypes reads the JSON
 * order, or the older comma-separated string when the JSON is absent or empty. It deduplicates the
 * order and completes it against the default list, keeps only displayed items, strips types
 * unsupported on this build, prepends two fixed types and sorts enum values by the resulting name
 * order. setCustomOrderList clears the cache, while sortDataList rebuilds it from a caller's title
 * list.
 */
package com.miui.gallery.ui.featured.type

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.CustomOrderItem
import com.miui.gallery.preference.CustomOrderConstants
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.featured.data.FeaturedDataItem
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.mediaeditor.utils.MediaEditorUtils
import com.xiaomi.miai.api.common.APIUtils

object ItemTypeSortManager {
    private const val TAG = "ItemTypeSortManager"

    /**
     * Empty means the next getItemTypes recomputes; setCustomOrderList resets it to empty, and
     * updateCache overwrites it directly.
     */
    private var mCacheTypes: List<MultiItemType> = emptyList()

    fun getItemTypes(): List<MultiItemType> {
        if (BaseMiscUtil.isValid(mCacheTypes)) {
            return mCacheTypes
        }
        val originList: List<MultiItemType> = MultiItemType.values().toList()
        val orderStringList = orderListCheckout(
            jsonToList(
                GalleryPreferences.HomePage.getCustomOrderList()
            )
        )
        val typeNameList = filterAndExtractTitles(orderStringList)
        // Removals run before supplementItemData, so the two prepended names are never filtered
        // out; if a name was already present, indexOf still finds the first copy, so sorting is
        // unaffected.
        filterLiteNotSupportType(typeNameList)
        removeUnsupportedStrings(typeNameList)
        supplementItemData(typeNameList)
        // Enum values missing from typeNameList are dropped, and position in typeNameList decides
        // the order, so TODAY_OF_YEAR at index 0 comes first whatever its enum position.
        val result = originList.filter { typeNameList.contains(it.name) }
            // Sort the filtered list by the order of typeNameList
            .sortedBy { typeNameList.indexOf(it.name) }

        mCacheTypes = result
        return result
    }

    /**
     * Both branches save their result through setCustomOrderList, so every call rewrites the
     * stored order and clears the cache.
     */
    private fun orderListCheckout(originOrderList: List<CustomOrderItem>?): List<CustomOrderItem> {
        // new/edited data
        return if (!originOrderList.isNullOrEmpty()) {
            //非空时按新版的List<CustomOrderItem>数据处理
            processNewData(originOrderList)
        } else {
            // old data
            processOldData()
        }
    }

    private fun processNewData(originOrderList: List<CustomOrderItem>): List<CustomOrderItem> {
        // check whether it has the same item, for example stored like "A,B,C,B,D", need to process to "A,B,C,D"
        val seen = HashSet<MultiItemType?>()
        //排除重复项后将list转换为可变MutableList
        val uniqueOrderString = originOrderList.filter { seen.add(it.itemType) }.toMutableList()

        // uniqueOrderString 长度（排除重复项后的）符合预期，
        // 说明排除重复项后的数据与当前的全模块集一致（没有不支持或其他情况导致的缺失）
        if (uniqueOrderString.size == CustomOrderConstants.getCustomOrderCount()) {
            // Only the count is checked on this path; the types themselves are not compared with
            // the default list.
            setCustomOrderList(uniqueOrderString)
            return uniqueOrderString
        }

        // 需要进一步校验，补充全量模块

        // 完全体项
        val defaultCustomOrderList = getCustomOrderList(default = true)
        val defaultItemTypes = defaultCustomOrderList.map { it.itemType }.toSet()

        // Entries whose type is not in the default list are dropped. Missing defaults are then
        // added in default order, STICKY at the front and the rest at the end. With a default of
        // STICKY, X, Y, MORE and a stored X, MORE, the result is STICKY, X, MORE, Y.
        val uniqueFiltered =
            uniqueOrderString.filter { defaultItemTypes.contains(it.itemType) }.toMutableList()
        val differences = defaultCustomOrderList.filter { default ->
            uniqueFiltered.none { it.itemType == default.itemType }
        }

        var resultList: MutableList<CustomOrderItem> = uniqueFiltered.toMutableList()

        differences.forEach { itemType ->
            if (itemType.itemType == MultiItemType.STICKY) {
                resultList.add(0, itemType)
            } else {
                resultList.add(itemType)
            }
        }

        // 补全差异后再校验长度
        if (resultList.size == CustomOrderConstants.getCustomOrderCount()) {
            setCustomOrderList(resultList)
        } else {
            // 补全差异后长度还是对不上，则直接重置为默认列表
            resultList = defaultCustomOrderList.toMutableList()
            setCustomOrderList(resultList)
        }

        return resultList
    }

    /**
     * Legacy format: a comma-separated list of type names, each becoming an item with
     * displayStatus true.
     */
    private fun processOldData(): List<CustomOrderItem> {
        val originOrderString = GalleryPreferences.HomePage.getCustomOrder()
        val orderItemTypeStringList = originOrderString
            ?.split(",")?.toMutableList()
        var needDefaultSet = false  //强制重设所有
        orderItemTypeStringList?.let {
            // An empty stored string still splits into one empty name, so after adding MORE and
            // STICKY the count mismatches and the default list is used.
            if (it.isNotEmpty()) {
                // originOrderString is non-null here because the list was split from it; the MORE
                // and STICKY checks are substring tests on the raw string.
                if (!originOrderString!!.contains("MORE")) {
                    // check origin order list to see if more item is contained
                    // if not, add more item to the end of list by default
                    it.add("MORE")
                    DefaultLogger.w(TAG, "more not in orderString, add more")
                }

                if (!originOrderString.contains("STICKY")) {
                    // add sticky item to the first of list by default
                    it.add(0, "STICKY")
                    DefaultLogger.w(TAG, "sticky not in orderString, add sticky")
                }
                //补全More和sticky后数量不一致，则可能是老客制化List中存在不兼容项
                if (it.size != CustomOrderConstants.getCustomOrderCount()) {
                    // 直接全部设置为default
                    needDefaultSet = true
                }
            }
        }
        val resultList = if (needDefaultSet) {
            getCustomOrderList(default = true).toMutableList()
        } else {
            // Names that match no enum value are silently dropped; a null stored string falls back
            // to the default list.
            orderItemTypeStringList?.mapNotNull { itemTypeString ->
                MultiItemType.values().find { it.name == itemTypeString }?.let { itemType ->
                    CustomOrderItem(itemType, true)
                }
            }?.toMutableList() ?: getCustomOrderList(default = true).toMutableList()
        }

        setCustomOrderList(resultList)
        return resultList.toMutableList()

    }

    /**
     * A null list gives an empty list; items with displayStatus false are left out, and the rest
     * are reduced to enum names.
     */
    private fun filterAndExtractTitles(orderStringList: List<CustomOrderItem>?): MutableList<String> {
        // 过滤出displayStatus为true的项
        val filteredTypes = orderStringList?.filter { orderString ->
            orderString.displayStatus
        } ?: return mutableListOf()

        // 将过滤后的列表转换为MutableList<String>
        return filteredTypes.map { it.itemType.name }.toMutableList()
    }

    /**
     * titlesToSort is changed in place by the filters and the two insertions, and the cache is
     * replaced with that order. An invalid dataList is returned untouched, with titles and cache
     * unchanged. Items of the same type keep their relative order because sortedBy is stable.
     */
    fun sortDataList(
        dataList: List<FeaturedDataItem>,
        titlesToSort: MutableList<String>
    ): List<FeaturedDataItem> {
        if (!BaseMiscUtil.isValid(dataList)) {
            return dataList
        }

        filterLiteNotSupportType(titlesToSort)
        removeUnsupportedStrings(titlesToSort)
        supplementItemData(titlesToSort)
        updateCache(titlesToSort)

        return dataList.filter { titlesToSort.contains(it.type.name) }
            .sortedBy { titlesToSort.indexOf(it.type.name) }
            .toMutableList()
    }

    // 基于Gson库将Json字符串转换为CustomOrderItem列表
    @JvmStatic
    private fun jsonToList(jsonString: String?): List<CustomOrderItem>? {
        // Null or empty input gives null, which callers treat as "no new-format data". A parse
        // failure or a null element gives the default list instead, so corrupt JSON then goes
        // through processNewData as the default order.
        return if (!jsonString.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<List<CustomOrderItem>>() {}.type
                val list: List<CustomOrderItem>? = APIUtils.getGson().fromJson(jsonString, type)
                // 检查产生的列表是否有null项
                list?.forEach {
                    if (it == null) {
                        throw JsonSyntaxException("List contains null items")
                    }
                }
                list
            } catch (e: Exception) {
                CustomOrderConstants.getDefaultCustomOrderList()
            }
        } else {
            null
        }
    }

    // 获取客制化顺序列表，如果没有设置，则返回默认列表
    @JvmStatic
    fun getCustomOrderList(default: Boolean): List<CustomOrderItem> {
        // With default false, the stored JSON is parsed without the dedupe and completion done by
        // orderListCheckout.
        return if (default) {
            CustomOrderConstants.getDefaultCustomOrderList()
        } else {
            // 如果为null，则也返回默认列表
            jsonToList(GalleryPreferences.HomePage.getCustomOrderList())
                ?: CustomOrderConstants.getDefaultCustomOrderList()
        }
    }

    /**
     * Stores the order; the cached section types are dropped, so the next getItemTypes reads the new order.
     */
    @JvmStatic
    fun setCustomOrderList(list: List<CustomOrderItem>) {
        GalleryPreferences.HomePage.setCustomOrderList(APIUtils.getGson().toJson(list))
        mCacheTypes = emptyList()
    }

    /**
     * Runs the same repair as getItemTypes, so it also saves the repaired order and clears the
     * cache. The returned JSON holds every item, hidden ones included.
     */
    @JvmStatic
    fun getCustomOrderBackup(): String {
        val list = jsonToList(GalleryPreferences.HomePage.getCustomOrderList())
        val orderStringList = orderListCheckout(list)
        return APIUtils.getGson().toJson(orderStringList)
    }

    /**
     * When story generation is off, PEOPLE_AND_PETS and TIME are removed; a null list only
     * produces the log line.
     */
    fun filterLiteNotSupportType(orderStringList: MutableList<String>?) {
        // Lite不支持的模块
        if (!MediaFeatureManager.isStoryGenerateEnable()) {
            DefaultLogger.w(
                TAG, "storyGenerateDisable, hide people and story item"
            )
            orderStringList?.removeIf { it == "PEOPLE_AND_PETS" ||  it == "TIME"}
        }
    }

    // 用于获取不同情况下不支持的模块类型集合
    @JvmStatic
    fun getUnsupportedModuleTypeSet(): Set<String> {
        // A new set on each call: JOURNEY and PEOPLE_AND_PETS on global builds, empty otherwise.
        val unsupportTypeSet = mutableSetOf<String>()
        if (BuildUtil.isGlobal()) {
            unsupportTypeSet.addAll(
                listOf(
                    "JOURNEY",
                    "PEOPLE_AND_PETS"
                )
            )
        }
        return unsupportTypeSet
    }

    @JvmStatic
    fun removeUnsupportedStrings(typeList: MutableList<String>) {
        // Copied to a mutable set so CREATION is added only for this call when the media editor is
        // unavailable.
        val unsupportSet: MutableSet<String> = getUnsupportedModuleTypeSet().toMutableSet()
        if (!MediaEditorUtils.isMediaEditorAvailable()) {
            unsupportSet.add("CREATION")
        }
        typeList.removeIf { it in unsupportSet }
    }

    // 删除用户客制化顺序List里面的不支持项
    // 注意！！！直接调用该函数可能破坏客制化顺序的记录
    @JvmStatic
    fun removeUnsupportedCustomItems(typeList: MutableList<CustomOrderItem>) {
        // Uses only the build-based set, so unlike removeUnsupportedStrings it keeps CREATION
        // items.
        val unsupportSet = getUnsupportedModuleTypeSet()
        typeList.removeIf { unsupportItemType ->
            unsupportItemType.itemType.name in unsupportSet
        }
    }

    /**
     * Rebuilds the cache the same way getItemTypes does, but from the given names instead of the
     * stored order.
     */
    private fun updateCache(orderStringList: List<String>) {
        val originList: List<MultiItemType> = MultiItemType.values().toList()
        if (BaseMiscUtil.isValid(originList)) {
            mCacheTypes = originList.filter { orderStringList.contains(it.name) }
                .sortedBy { orderStringList.indexOf(it.name) }
        } else {
            getItemTypes()
        }
    }

    /**
     * Inserts TODAY_OF_YEAR at index 0 and CARD_LICENSE_HINT at index 1, ignoring displayStatus
     * and support checks; a null list is left alone.
     */
    private fun supplementItemData(typeNameList: MutableList<String>?) {
        typeNameList?.let {
            it.add(0, "TODAY_OF_YEAR")
            it.add(1, "CARD_LICENSE_HINT")
        }
    }
}
