/*
 * Keeps one shared cache of cloud settings rows, read from GalleryCloudUtils.CLOUD_SETTING_URI and
 * keyed by the account name column. The hooks here supply the tag, the URI, and how to turn a
 * cursor row into a key and a CloudSettingsCacheItem. The single instance is built lazily the
 * first time getInstance touches SingletonHolder, and its constructor runs the base registration
 * at that moment.
 */
package com.miui.gallery.share.homebean

import android.database.Cursor
import android.net.Uri
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.share.DBCache
import com.miui.gallery.share.utils.HomeInfoUtils
import com.miui.gallery.util.GsonUtils

class HomeInfoCache private constructor() : DBCache<String?, CloudSettingsCacheItem?>() {
    object SingletonHolder {
        val holder = HomeInfoCache()
    }

    override fun getTag(): String {
        return "HomeInfoCache"
    }

    override fun getUri(): Uri {
        return GalleryCloudUtils.CLOUD_SETTING_URI
    }

    /**
     * Runs during the first access to SingletonHolder.holder, so the blocking registration happens
     * on whichever thread first calls getInstance.
     */
    init {
        initAndRegistBlocked()
    }

    /**
     * Column 1 is the same column newValue stores as accountName; a null cursor or a null value
     * gives an empty key.
     */
    override fun newKey(cursor: Cursor?): String? {
        return cursor?.getString(1) ?: ""
    }


    override fun newValue(cursor: Cursor?): CloudSettingsCacheItem? {
        // Malformed or missing JSON yields no sharer infos
        fun getFamilyUserInfos(json: String?): SharerUserInfos? {
            if (json == null) {
                return null
            }
            return try {
                GsonUtils.fromJson(json, SharerUserInfos::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // Columns are read by position, 0 through 17, so the query's column order must match. With
        // a null cursor, numbers fall back to 0 and strings to null.
        val cloudSettingsCacheItem = CloudSettingsCacheItem(
            id = cursor?.getInt(0) ?: 0,
            accountName = cursor?.getString(1),
            accountType = cursor?.getString(2),
            syncTag = cursor?.getInt(3) ?: 0,
            isSync = cursor?.getInt(4) ?: 0,
            isSyncOnlyOnWifi = cursor?.getInt(5) ?: 0,
            shareSyncTagAlbumList = cursor?.getLong(6) ?: 0,
            shareSyncTagAlbumInfo = cursor?.getLong(7) ?: 0,
            shareSyncTagImageList = cursor?.getLong(8) ?: 0,
            shareSyncTagUserList = cursor?.getLong(9) ?: 0,
            ownerSyncTagUserList = cursor?.getLong(10) ?: 0,
            syncInfo = cursor?.getString(11),
            shareSyncInfo = cursor?.getString(12),
            cloudTabNewFlag = cursor?.getLong(13) ?: 0,
            faceWatermark = cursor?.getLong(14) ?: 0,
            faceSyncToken = cursor?.getString(15),
            userHomeInfos = HomeInfoUtils.jsonToUserHomeInfos(cursor?.getString(16)),
            sharerUserInfos = getFamilyUserInfos(cursor?.getString(17))
        )

        return cloudSettingsCacheItem
    }

    /**
     * Sets the dirty flag first, so it is already set when reloadIfNeeded runs with true.
     */
    fun reload() {
        mDirty = true
        reloadIfNeeded(true)
    }

    companion object {

        @JvmStatic
        fun getInstance(): HomeInfoCache = SingletonHolder.holder

    }
}
