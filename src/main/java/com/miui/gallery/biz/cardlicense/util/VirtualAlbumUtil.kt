/*
 * Keeps the card-license album in step with changes to media. replaceCloudId rewrites a media_id
 * value in the cardLicenseMedia table directly on the given database. The refresh path goes
 * through checkIfRefreshCardLicense, which counts the active card-license media among the changed
 * cloud ids and calls refreshCardLicenseAlbum only when at least one matches. The refresh posts a
 * foreground update event, updates the cached album cover and count, and posts a pin update.
 */
package com.miui.gallery.biz.cardlicense.util

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.AlbumCacheItem
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 执行流程：
 *   [VirtualAlbumUtil.replaceCloudId] 物理数据库执行cloudID》MediaId替换
 *   [VirtualAlbumUtil.refreshCardLicenseAlbum] 发出事件以及刷新证件相册
 */

object VirtualAlbumUtil {
    @JvmStatic
    fun replaceCloudId(cloudId: Long, mediaId: Long, db: SupportSQLiteDatabase): Boolean {
        val updatedValue = ContentValues()
        updatedValue.put("media_id", mediaId)
        // Matches rows whose media_id still holds the cloud id and sets them to the new media id.
        // With CONFLICT_NONE, no conflict algorithm is applied to the update.
        val updateResult = db.update(
            "cardLicenseMedia",
            SQLiteDatabase.CONFLICT_NONE,
            updatedValue,
            "media_id = ?",
            arrayOf(cloudId.toString())
        )
        // This is false when no row held the cloud id, for example if the cloud id was already
        // replaced earlier.
        return updateResult > 0
    }

    @JvmStatic
    fun refreshCardLicenseAlbum() {
        // 刷新前台证件相册
        GalleryForegroundEventHelper.postCardLicenseAlbumUpdateEvent()
        // 刷新数据库缓存
        internalUpdateCardLicenseCoverCount()
        GalleryForegroundEventHelper.postPinUpdate("2147383643", 18)
    }

    @JvmStatic
    fun checkIfRefreshCardLicense(changedCloudIdSet: Set<String>) {
        // An empty set returns early, before any repository query.
        if (changedCloudIdSet.isEmpty()) {
            DefaultLogger.d("VirtualAlbumUtil", "empty cloudIdSet, skip checkRefresh cardLicense")
            return
        }

        val countOfCardLicenseMediaByCloudIds = CardLicenseRepositoryImpl.getActiveLicenseMediaCountByCloudIds(changedCloudIdSet)
        DefaultLogger.d(
            "VirtualAlbumUtil", "checkIfRefreshCardLicense -> need refresh cardLicenseMedia count[%s]", countOfCardLicenseMediaByCloudIds)
        // A count of zero means none of the changed ids belong to active card-license media, so no
        // refresh event or cache update happens.
        if (countOfCardLicenseMediaByCloudIds < 1)
            return

        refreshCardLicenseAlbum()
    }

    @JvmStatic
    fun checkIfRefreshCardLicense(changedCloudIdSet: List<Long>) {
        // 转成字符串集合后复用上面的检查
        checkIfRefreshCardLicense(changedCloudIdSet.map { it.toString() }.toHashSet())
    }

    // 执行相册封面数量更新
    fun internalUpdateCardLicenseCoverCount() {
        // The cache entry is updated before notifyChange, so observers of URI_CACHE re-query data
        // that already holds the new cover and count.
        AlbumCacheManager.getInstance().update(2147383643L, AlbumCacheItem.UPDATE_COVER_AND_COUNT)
        GalleryApp.sGetAndroidContext().contentResolver.notifyChange(GalleryContract.Album.URI_CACHE, null, 32768)
    }
}
