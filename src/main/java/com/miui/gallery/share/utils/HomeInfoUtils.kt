/*
 * Reads and writes the account's home-album data and the album sharer lists. Home data comes from
 * HomeInfoCache, looked up by the current account name; most queries go through getUserHomesInfo
 * and getAlbumHomeInfo, and writes go to the cloud settings row through GalleryUtils.safeUpdate.
 * Sharer lists come from the owner or the sharer CloudUserCache, chosen by the explicit flag.
 * getAlbumSharerInfo turns those lists into display order using UserCacheDescComparator and
 * placeholder entries. Two setters toggle one bit of an album's attributes column in the provider.
 */
package com.miui.gallery.share.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.google.common.collect.Lists
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.dao.GalleryLiteEntityManager
import com.miui.gallery.model.dto.Album
import com.miui.gallery.share.CloudUserCache
import com.miui.gallery.share.CloudUserCacheEntry
import com.miui.gallery.share.homebean.CloudSettingsCacheItem
import com.miui.gallery.share.homebean.HomeInfo
import com.miui.gallery.share.homebean.HomeInfoCache
import com.miui.gallery.share.homebean.SharerUserInfoBean
import com.miui.gallery.share.homebean.SharerUserInfos
import com.miui.gallery.share.homebean.UserHomeInfos
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.util.Collections
import java.util.Comparator
import java.util.HashSet

class HomeInfoUtils {
    /**
     * Sorts entries newest first by mCreateTime. For times 5 and 9, compare(entry5, entry9)
     * returns 1, so entry9 comes first. Equal times give 0, and a null on either side returns 1.
     */
    class UserCacheDescComparator : Comparator<CloudUserCacheEntry> {
        override fun compare(lhs: CloudUserCacheEntry?, rhs: CloudUserCacheEntry?): Int {
            if (lhs == null || rhs == null) {
                return 1
            }
            if (lhs.mCreateTime == rhs.mCreateTime) {
                return 0
            }
            return if (lhs.mCreateTime < rhs.mCreateTime) 1 else -1
        }
    }

    companion object {
        fun hasHomeInfo(ctx: Context): Boolean {
            val userinfo = HomeInfoUtils.getUserHomesInfo(ctx)
            // The elvis operator binds tighter than the comparison, so a missing cache item or
            // list counts as size 0 and gives false.
            return userinfo?.homeInfoList?.size?:0 > 0
        }

        fun hasOwnerHomeInfo(ctx: Context): Boolean {
            val userinfo = HomeInfoUtils.getUserHomesInfo(ctx)
            return HomeInfoUtils.hasOwnerHomeInfo(userinfo)
        }

        /**
         * Returns true as soon as any home's character equals the owner or manager type. Null
         * infos, a null list, an empty list or homes with only other characters give false.
         */
        fun hasOwnerHomeInfo(infos: UserHomeInfos?): Boolean {
            if (infos == null || infos.homeInfoList == null) {
                return false
            } else {
                for (item in infos.homeInfoList) {
                    if (!TextUtils.isEmpty(item.character) && (item.character.equals(ShareAlbumContract.HOME_CHARACTER.TYPE_HOME_OWNER.type) || item.character
                            .equals(ShareAlbumContract.HOME_CHARACTER.TYPE_HOME_MANAGER.type))
                    ) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * ctx is not used. The data comes from the in-memory HomeInfoCache, so it reflects the
         * cache's last reload, for example the one in AlbumHomeInfoUpdater.saveToDb. Returns null
         * when there is no entry for the current account.
         */
        fun getUserHomesInfo(ctx: Context): UserHomeInfos? {
            var cache = HomeInfoCache.getInstance()
            var homeCacheData = cache.cache.get(GalleryCloudUtils.getAccountName()) as CloudSettingsCacheItem?
            return homeCacheData?.userHomeInfos
        }

        /**
         * Stores the raw JSON string in the homeSyncInfo column of the cloud settings row, with no
         * selection. This method does not touch HomeInfoCache; saveToDb reloads the cache right
         * after calling it.
         */
        fun updateUserHomeInfo(homeSyncInfo: String): Boolean {
            logi("updateUserHomeInfo", "HomeInfoUtils")
            var contentValues = ContentValues()
            contentValues.put("homeSyncInfo", homeSyncInfo)
            GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_SETTING_URI, contentValues, null, null)
            return false
        }

        fun getFamilyShareUserInfos(): SharerUserInfos? {
            var cache = HomeInfoCache.getInstance()
            var homeCacheData = cache.cache.get(GalleryCloudUtils.getAccountName()) as CloudSettingsCacheItem?
            return homeCacheData?.sharerUserInfos
        }

        /**
         * Same single-column write as updateUserHomeInfo, but for the familyUsersInfo column. ctx
         * is unused.
         */
        fun updateFamilyUserInfoToDB(ctx: Context, userInfo: String): Boolean {
            var contentValues = ContentValues()
            contentValues.put("familyUsersInfo", userInfo)
            GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_SETTING_URI, contentValues, null, null)
            return false
        }

        // 当前相册是否家庭相册
        fun isHomeAlbum(albumServerId: String?): Boolean {
            // A null id gives false without touching the cache. Otherwise the result is true
            // exactly when some cached home has this albumId.
            if (albumServerId == null) {
                return false
            }

            var ctx = GalleryApp.sGetAndroidContext()
            val home = getAlbumHomeInfo(ctx, albumServerId)
            return home != null
        }

        /**
         * Returns null for a null context, a null or empty id, or an album with no matching home.
         * Otherwise it returns that home's character, which may itself be null.
         */
        fun getAlbumHomeCharacter(context: Context?, albumServerId: String?): String? {
            if (context != null && !TextUtils.isEmpty(albumServerId)) {
                val home = getAlbumHomeInfo(context, albumServerId!!)
                return home?.character
            }
            return null
        }

        /**
         * Scans the list in order and returns the first home whose albumId equals the server id.
         * Exceptions while reading the cache are logged and give null.
         */
        fun getAlbumHomeInfo(ctx: Context, albumServerId: String): HomeInfo? {
            try {
                var userinfo = getUserHomesInfo(ctx)
                if (userinfo != null) {
                    var homeList = userinfo.homeInfoList
                    if (homeList != null) {
                        for (item in homeList) {
                            if (item.albumId != null && item.albumId == albumServerId) {
                                logi("getAlbumHomeInfo success: ${albumServerId}", "HomeInfoUtils")
                                return item
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                DefaultLogger.e("HomeInfoUtils", e)
            }

            return null
        }

        // 获取UserCache
        fun getUserCache(explicit: Boolean): CloudUserCache {
            // explicit selects the owner cache, otherwise the sharer cache. The !! makes a null
            // cache throw NullPointerException here rather than at a later use.
            return if (explicit) CloudUserCache.getOwnerUserCache()!! else CloudUserCache.getSharerUserCache()!!
        }

        // 获取homeOwner
        fun getOwnerEntry(albumId : String?, mUserId: String?): CloudUserCacheEntry {
            // Placeholder entry with create time 0 and all remaining fields null, used to put the
            // owner at the head of sharer lists.
            return CloudUserCacheEntry(albumId, mUserId, 0, null, null, null, null)
        }

        /**
         * True when the selected cache holds at least one entry for the album id, used exactly as
         * given.
         */
        fun hasAlbumSharerInfo(explicit: Boolean, mAlbumId: String): Boolean {
            val cache = getUserCache(explicit)
            return !cache.getCloudUserListByAlbumId(mAlbumId).isEmpty()
        }

        // people cover 需要显示的人脸信息获得由该函数获取
        fun getAlbumSharerInfo(explicit: Boolean, mAlbumId: String): MutableList<CloudUserCacheEntry> {
            // get albumId
            var albumId = mAlbumId
            if (explicit) {
                // In explicit mode an id with a dash is cut to the part after its first dash:
                // "u1-77" becomes "77" and "a-b-c" becomes "b-c". An id without a dash is used
                // unchanged.
                if (albumId.contains("-")) {
                    val albumInfo =
                        albumId.split("-".toRegex(), limit = 2).toTypedArray()
                    albumId = albumInfo[1]
                }
            }

            val cache = getUserCache(explicit)
            val list = cache.getCloudUserListByAlbumId(albumId)

            // The explicit result is a placeholder entry for the current account first, followed
            // by every cached entry, newest first.
            if (explicit) {
                // 显示的人脸信息，第一个表示相册，再根据创建时间从最晚创建的显示
                var userList = Lists.newArrayList<CloudUserCacheEntry>()
                userList.addAll(list)
                Collections.sort<CloudUserCacheEntry>(userList, HomeInfoUtils.UserCacheDescComparator())

                // 需要在第一个添加homeOwner信息
                userList.add(0, getOwnerEntry(albumId, GalleryCloudUtils.getAccountName()))
                return userList
            } else {
                // 请求分享者数据时，在第一个位置显示homeOwner, 去除自己的信息,
                var userList = Lists.newArrayList<CloudUserCacheEntry>()
                userList.addAll(list)
                Collections.sort(userList, HomeInfoUtils.UserCacheDescComparator())

                // Here the id keeps its prefix, and the text before the first dash is taken as the
                // home owner id. An id without a dash makes the whole id the owner id.
                var metaInfos = albumId.split("-".toRegex(), limit = 2).toTypedArray()
                var homeOwnerId = metaInfos[0]
                var myAccount = GalleryCloudUtils.getAccountName()
                var mCloudUserCacheEntry: CloudUserCacheEntry? = null
                // Removes every entry for the owner and every entry for the current account,
                // keeping the last account entry seen. The remaining entries stay newest first.
                val it = userList.iterator()
                while (it.hasNext()) {
                    val temp = it.next()
                    val mUserId = temp.mUserId

                    // 去除homeOwner
                    if (TextUtils.equals(mUserId, homeOwnerId)) {
                        it.remove()
                    } else if (TextUtils.equals(mUserId, myAccount)) {
                        // 去除自己，自己显示在第二位
                        mCloudUserCacheEntry = temp
                        it.remove()
                    }
                }

                // The final order is owner placeholder, current account, then the others newest
                // first. Example: id "u1-77" with entries u5 (time 9), u1 (3), me (2) and u6 (1)
                // becomes [u1 placeholder, me, u5, u6]. If me had no entry, a placeholder for the
                // account would take its place.
                if (mCloudUserCacheEntry != null) {
                    // 自己需要放第一个
                    userList.add(0, mCloudUserCacheEntry)
                } else {
                    val tempEntry = CloudUserCacheEntry(albumId, myAccount, 0, null, null, null, null)
                    userList.add(0, tempEntry)
                }


                // 需要在第一个添加homeOwner信息
                userList.add(0, getOwnerEntry(albumId, homeOwnerId))
                return userList
            }
        }

        /**
         * Collects the distinct non-empty user ids of the album's entries in the selected cache,
         * using the id as given. An album with no entries gives an empty set.
         */
        fun getAlbumSharerId(explicit: Boolean, mAlbumId: String): Set<String> {
            var list = getUserCache(explicit).getCloudUserListByAlbumId(mAlbumId)

            var set = HashSet<String>()
            for (entry in list) {
                if (!TextUtils.isEmpty(entry.mUserId)) {
                    set.add(entry.mUserId!!)
                }
            }

            return set
        }

        /**
         * Reads attributes from the first album row with this serverId, then sets the 0x2000 bit
         * (toBeshared true) or clears it. The new value is written to both the album provider and
         * the lite Album table. For attributes 0x1, setting gives 0x2001, and clearing 0x2001
         * gives 0x1. An empty id is logged and the query still runs; with no matching row nothing
         * is written. Exceptions are logged, and the cursor is closed in finally.
         */
        fun setAlbumToBeShared(ctx: Context, serverId: String, toBeshared: Boolean) {
            if (TextUtils.isEmpty(serverId)) {
                logw("empty serverId for setAlbumToBeShared", "HomeInfoUtils")
            }

            var cursor: Cursor? = null
            try {
                val resolver = ctx.contentResolver
                cursor = resolver.query(
                    GalleryCloudUtils.ALBUM_URI, arrayOf("attributes"),
                    "serverId = ?", arrayOf(serverId), null
                )

                if (cursor != null && cursor.moveToNext()) {
                    val attr = cursor.getLong(0)
                    val values = ContentValues()
                    if (toBeshared) values.put("attributes", attr or 0x2000L)
                    else values.put("attributes", attr and 0x2000L.inv())
                    ctx.contentResolver.update(GalleryCloudUtils.ALBUM_URI, values, "serverId = ?", arrayOf(serverId))

                    // 同时更新lite表
                    var liteManager = GalleryLiteEntityManager.getInstance()
                    liteManager.update(Album::class.java, values, "serverId = ?", arrayOf(serverId))
                }
            } catch (e: Exception) {
                DefaultLogger.e("HomeInfoUtils", e)
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }

        /**
         * Same bit toggle, but keyed by the local _id, and only the provider row is updated, not
         * the lite table.
         */
        fun setAlbumToBeSharedByID(ctx: Context, albumId: String, toBeshared: Boolean) {
            if (TextUtils.isEmpty(albumId)) {
                logw("empty localId for setAlbumToBeShared", "HomeInfoUtils")
            }

            var cursor: Cursor? = null
            try {
                val resolver = ctx.contentResolver
                cursor = resolver.query(
                    GalleryCloudUtils.ALBUM_URI, arrayOf("attributes"),
                    "_id = ?", arrayOf(albumId), null
                )

                if (cursor != null && cursor.moveToNext()) {
                    val attr = cursor.getLong(0)
                    val values = ContentValues()
                    if (toBeshared) values.put("attributes", attr or 0x2000L)
                    else values.put("attributes", attr and 0x2000L.inv())
                    ctx.contentResolver.update(GalleryCloudUtils.ALBUM_URI, values, "_id = ?", arrayOf(albumId))
                }
            } catch (e: Exception) {
                DefaultLogger.e("HomeInfoUtils",  e)
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }
        /**
         * Compares the two user lists without regard to order. Both missing counts as equal and
         * one missing as unequal. Otherwise the sizes must match and every old item must be found
         * in the new list by its equals.
         */
        fun isSameUserInfos(oldBean: SharerUserInfos?, newBean: SharerUserInfos?): Boolean {
            var userListOld = oldBean?.userInfos
            var userListNew = newBean?.userInfos
            if (userListOld == null && userListNew == null) {
                return true
            }
            if (userListOld == null || userListNew == null) {
                return false
            }

            if (userListOld.size != userListNew.size) {
                return false
            }

            for (item in userListOld) {
                if (!userListNew.contains(item)) {
                    return false
                }
            }
            return true
        }

        /**
         * Null input or any Gson failure gives null, and the exception is dropped without logging.
         */
        fun jsonToUserHomeInfos(con: String?): UserHomeInfos? {

            if (con == null) {
                return null
            }

            try {
                return GsonUtils.fromJson(con, UserHomeInfos::class.java)
            } catch (e: Exception) {
            }

            return null
        }

    }
}
