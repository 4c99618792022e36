/*
 * Holds one featured module's statistics and turns them into a JSON tracking payload, with a
 * Chinese label for the module type.
 */
package com.miui.gallery.ui.featured.utils

import com.miui.gallery.ui.featured.type.MultiItemType
import org.json.JSONObject

data class FeaturedDataTrackItem(
    val type: MultiItemType,
    val name: String?,
    val size: Int,
    val photoNum: Int,
    val videoNum: Int
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            val moduleName = when (type) {
                MultiItemType.PEOPLE_AND_PETS -> "人物与宠物"
                MultiItemType.CREATION -> "创作"
                MultiItemType.PHOTO_ALBUM -> "相册"
                MultiItemType.TIME -> "时光"
                MultiItemType.JOURNEY -> "旅程"
                MultiItemType.STICKY -> "常用"
                MultiItemType.TODAY_OF_YEAR -> "那年今日"
                MultiItemType.MORE -> "更多"
                else -> "未知"
            }
            put("module", moduleName)

            name?.let { put("album_type", it) }
            put("album_num", size)

            // Keys depend on type and name. album_type is added only when name is non-null,
            // photo_number is left out for CREATION and MORE, and video_num is added only for
            // TODAY_OF_YEAR. For example, PHOTO_ALBUM, "自建相册", 3, 40 gives module "相册", album_type
            // "自建相册", album_num 3 and photo_number 40.
            if (type != MultiItemType.CREATION &&
                type != MultiItemType.MORE
            ) {
                put("photo_number", photoNum)
            }

            if (type == MultiItemType.TODAY_OF_YEAR) {
                put("video_num", videoNum)
            }
        }
    }
}
