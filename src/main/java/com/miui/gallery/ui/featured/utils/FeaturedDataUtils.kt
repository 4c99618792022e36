/*
 * Helpers for the featured page: two checks decide whether picker data or the whole featured list
 * counts as empty, and album-statistics functions build tracking items per album category.
 * getAllAlbumStats calls getAlbumStats once for each of the four category labels. Each call runs
 * an album count and a media count through safeQueryForLong on the given database. Both count
 * queries select albums with the same per-category condition, and the media count adds the
 * cloud-row localFlag filter also used by CarouselImageSelectionUtils.
 */
package com.miui.gallery.ui.featured.utils

import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.InternalContract
import com.miui.gallery.storage.constants.StorageConstants
import com.miui.gallery.ui.featured.data.FeaturedDataItem
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.widget.TodayOfYearCard

object FeaturedDataUtils {
    /**
     * Only the first item with non-empty data decides the result. A MORE item returns true if any
     * MoreItemData child has null or empty data, and any other item returns false. Items without
     * data are skipped, and a null list or one where no item has data returns true. For example,
     * [PHOTO_ALBUM with no data, MORE with an empty child] gives true.
     */
    fun PickerDataIsEmpty(list: List<FeaturedDataItem>?): Boolean {
        list?.forEach { item ->
            if (!item.data.isNullOrEmpty()) {
                if (item.type == MultiItemType.MORE) {
                    for (childItem in item.data!!) {
                        if (childItem is MoreItemData) {
                            if (childItem.data == null || childItem.data!!.isEmpty()) {
                                return true
                            }
                        }
                    }
                    return false
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns false at the first item that counts as content: a TODAY_OF_YEAR item whose state is
     * not EMPTY, a CARD_LICENSE_HINT item while showLicenseHint is set, or an item of any other
     * type. True means the list is null, empty, or holds only an EMPTY today-of-year card and a
     * hidden license hint.
     */
    fun isFeaturedDataEmpty(
        list: List<FeaturedDataItem>?,
        mTodayOfYearState: TodayOfYearCard.State,
        showLicenseHint: Boolean
    ): Boolean {
        if (list.isNullOrEmpty()) {
            return true
        }
        list.forEach {
            when (it.type) {
                MultiItemType.TODAY_OF_YEAR -> {
                    if (mTodayOfYearState != TodayOfYearCard.State.EMPTY) {
                        return false
                    }
                }

                MultiItemType.CARD_LICENSE_HINT -> {
                    if (showLicenseHint) {
                        return false
                    }
                }

                else -> {
                    return false
                }
            }
        }
        return true
    }

    /**
     * These labels serve both as the keys of getAllAlbumStats and as the type values matched by
     * the when blocks of both count queries.
     */
    const val SELF_CREATED = "自建相册"
    const val THIRD_PARTY = "三方相册"
    const val OTHER = "其他相册"
    const val VIRTUAL = "虚拟相册"
    fun getAllAlbumStats(db: SupportSQLiteDatabase): Map<String, FeaturedDataTrackItem> {
        return mapOf(
            SELF_CREATED to getAlbumStats(db, SELF_CREATED),
            THIRD_PARTY to getAlbumStats(db, THIRD_PARTY),
            OTHER to getAlbumStats(db, OTHER),
            VIRTUAL to getAlbumStats(db, VIRTUAL)
        )
    }

    fun getAlbumStats(
        database: SupportSQLiteDatabase,
        type: String
    ): FeaturedDataTrackItem {
        // videoNum is fixed at 0, and toJson leaves it out for PHOTO_ALBUM anyway.
        return FeaturedDataTrackItem(
            MultiItemType.PHOTO_ALBUM,
            type,
            queryAlbumCount(database, type),
            queryTotalMediaCount(database, type),
            0
        )
    }

    fun queryAlbumCount(database: SupportSQLiteDatabase, type: String): Int {
        // SELF_CREATED matches a localPath containing the owner-album directory. THIRD_PARTY
        // excludes system album server ids and requires a local path plus the non-user-created
        // selection. OTHER requires bit 64 of attributes, and VIRTUAL requires a null localPath.
        // Any other type leaves the WHERE clause empty, so the query fails and the count comes
        // back as 0.
        val sql = "SELECT COUNT(*) FROM album WHERE " +
            when (type) {
                SELF_CREATED ->
                    "localPath LIKE '%${StorageConstants.RELATIVE_DIRECTORY_OWNER_ALBUM}%'"

                THIRD_PARTY ->
                    "(serverId NOT IN (${TextUtils.join(",", GalleryContract.Album.ALL_SYSTEM_ALBUM_SERVER_IDS)})" +
                            "AND localPath IS NOT NULL AND ${InternalContract.Album.SELECTION_NON_USER_CREATE_ALBUM})"

                OTHER ->
                    "(attributes & 64) != 0"

                VIRTUAL ->
                    "localPath IS NULL"

                else -> ""
            }
        return safeQueryForLong(database, sql).toInt()
    }

    fun queryTotalMediaCount(database: SupportSQLiteDatabase, type: String): Int {
        // Counts cloud rows whose localGroupId is an album of the category, limited to serverType
        // 1 or 2 and to the same localFlag/serverStatus filter as getLocalDataFromCloudTable.
        val sql = """
            SELECT COUNT(*) 
            FROM cloud 
            WHERE localGroupId IN (
                SELECT _id 
                FROM album 
                WHERE ${
            when (type) {
                SELF_CREATED ->
                    "localPath LIKE '%${StorageConstants.RELATIVE_DIRECTORY_OWNER_ALBUM}%'"

                THIRD_PARTY ->
                    "(serverId NOT IN (${TextUtils.join(",", GalleryContract.Album.ALL_SYSTEM_ALBUM_SERVER_IDS)})" +
                            "AND localPath IS NOT NULL AND ${InternalContract.Album.SELECTION_NON_USER_CREATE_ALBUM})"

                OTHER -> "(attributes & 64) != 0"
                VIRTUAL -> "localPath IS NULL"
                else -> ""
            }
        }
            )
            AND serverType IN (1,2)
            AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))
        """.trimIndent()
        return safeQueryForLong(database, sql).toInt()
    }

    /**
     * Returns the first column of the first row, or 0 when there are no rows. Any exception prints
     * its stack trace and also gives 0, so a failed query reads the same as a zero count.
     */
    fun safeQueryForLong(database: SupportSQLiteDatabase, sql: String): Long {
        return try {
            // use closes the cursor whether or not a row was found.
            database.query(sql).use { cursor ->
                if (cursor.moveToFirst()) cursor.getLong(0) else 0L
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }
}
