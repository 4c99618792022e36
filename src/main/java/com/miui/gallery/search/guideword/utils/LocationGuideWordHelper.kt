/*
 * Lists the location guide words that can be shown and serves their media ids from an in-memory
 * cache. getAllAvailableLocation fills the cache from MediaLocationManager, shortening each key
 * through getLocation and merging the ids of keys that shorten to the same name. Later calls
 * return the cached keys. queryMediasByTag triggers that fill when its entry is missing or empty.
 * International builds get no locations.
 */
package com.miui.gallery.search.guideword.utils

import com.miui.gallery.search.location.MediaLocationManager
import com.miui.gallery.search.location.MediaLocationNode
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.logger.DefaultLogger

class LocationGuideWordHelper {
    companion object {
        private const val TAG : String = "LocationGuideWordHelper"
        /**
         * key：行政区域名称
         * value：行政区域中所有的媒体id
         */
        private val locationMediaListCache = mutableMapOf<String, ArrayList<String>>()

        private val LOCATION_EXCHANGE_MAP = mapOf(
            "神农架林区" to "神农架",
            "六枝特区" to "六枝",
            "阿拉善盟" to "阿拉善",
            "锡林郭勒盟" to "锡林郭勒",
            "兴安盟" to "兴安",
            "中区" to "中区"
        )
        /**
         * When the build supports only lite search, 市 and 省 are left on names, so only the
         * district-style suffixes are stripped.
         */
        private val NO_SHOW_SUFFIX = if(SearchUtils.isOnlySupportLiteSearch()) arrayOf("特别行政区", "地区", "区") else arrayOf("市", "特别行政区", "地区", "区", "省")
        fun getAllAvailableLocation(): List<String>{
            if(BaseBuildUtil.isInternational()) return emptyList()
            val result = mutableListOf<String>()
            // A non-empty cache is returned as it is, and the manager is not queried again.
            if(locationMediaListCache.isNotEmpty() && locationMediaListCache.keys.isNotEmpty()){
                result.addAll(locationMediaListCache.keys)
                return result
            }
            val allVisibleLocationMediaItems = MediaLocationManager.getInstance().allVisibleLocationMediaItems
            val locationNodes = mutableListOf<MediaLocationNode>()
            //filter the guideWord that are not need to be displayed
            locationNodes.addAll(allVisibleLocationMediaItems!!
                    .filter{ it.isSupportGuideWord }
            )
            locationNodes.forEach{
                val displayName = getLocation(it.locationKey)
                // A display name is added to the result only the first time it enters the cache.
                if(!locationMediaListCache.containsKey(displayName)) result.add(displayName)
                val mediaIds = locationMediaListCache[displayName] ?: arrayListOf<String>()
                mediaIds.addAll(it.mediaIds)
                // Keys that shorten to the same display name share one entry, so their media ids
                // are merged.
                locationMediaListCache.put(displayName, mediaIds)
                DefaultLogger.d(TAG, "getAllAvailableLocation: $displayName has media is ${it.mediaIds.size}")
            }
            return result
        }

        fun getLocation(key: String): String {
            return if(LOCATION_EXCHANGE_MAP.containsKey(key)) {
                // Names in the exchange map skip suffix stripping, so 中区 stays 中区 instead of
                // becoming 中.
                LOCATION_EXCHANGE_MAP[key]!!
            } else {
                var result = key
                // Suffixes are tried in array order, and each is removed once if present. With the
                // full list, 北京市 becomes 北京.
                NO_SHOW_SUFFIX.forEach {
                    if(result.endsWith(it))
                        result = result.removeSuffix(it)
                }
                // names ending in 自治县 are kept whole
                if(!result.endsWith("自治县")){
                    // A trailing 县 is dropped after the suffix pass unless it belongs to 自治县.
                    result = result.removeSuffix("县")
                }
                result
            }
        }

        /**
         * 从已缓存的信息中查询媒体id列表
         */
        fun queryMediasByTag(tagName: String): ArrayList<String>? {
            val mediaIds = locationMediaListCache[tagName]
            if(mediaIds == null || mediaIds.isEmpty()){
                // The refill happens only when the cache map is empty. Otherwise
                // getAllAvailableLocation returns early, so an unknown tag still yields null.
                getAllAvailableLocation()
            }
            return locationMediaListCache[tagName]
        }
    }
}
