/*
 * Finds the cloud table rows that share a Google media id and decides, from their localFlag and
 * serverStatus, whether a delete or a recovery should be pushed. It also collects row ids for a
 * caller-supplied selection. Both decision methods call getSameGoogleMediaidItems, which builds
 * each GlobalSyncItem by column position, so PROJECTION and createFromCursor must keep the same
 * column order. Nothing is cached, so every call queries the provider again.
 */
package com.miui.gallery.googlecloud.utils

import android.database.Cursor
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.logger.DefaultLogger

object GoogleSyncDataUtils {
    /**
     * The order is fixed because createFromCursor reads index 0 as _id, 1 as localFlag and 2 as
     * serverStatus; reordering these shifts every value.
     */
    private val PROJECTION = arrayOf(
        "_id",
        "localFlag",
        "serverStatus"
    )


    // isItemNeedPushDelete
    fun isItemNeedPushDelete(googleMediaId: String?): Boolean {
        if (StringUtils.isEmpty(googleMediaId)) {
            return false
        }
        // The empty check above has already returned for null, so the !! cannot throw here.
        val list: List<GlobalSyncItem> = getSameGoogleMediaidItems(googleMediaId!!)

        if (!BaseMiscUtil.isValid(list)) {
            return false;
        }

        // Every row must qualify. For example, rows (flag 2, null) and (flag 0, toBePurged) give
        // true, but adding a row (flag 0, other status) gives false.
        list.forEach {
            if (it.localFlag != 2 && "toBePurged" != it.serverStatus) {
                return false
            }
        }
        return true
    }

    // isItemNeedPushRecovery
    fun isItemNeedPushRecovery(googleMediaId: String?): Boolean {
        if (StringUtils.isEmpty(googleMediaId)) {
            return false;
        }
        val list = getSameGoogleMediaidItems(googleMediaId!!)

        if (!BaseMiscUtil.isValid(list)) {
            return false;
        }
        // Every row must be in recovery or toBePurged; a single row with any other status,
        // including null, makes the answer false.
        list.forEach {
            if ("recovery" != it.serverStatus && "toBePurged" != it.serverStatus) {
                return false
            }
        }
        return true;
    }

    //getSameGoogleMediaidItems
    fun getSameGoogleMediaidItems(googleMediaId: String): List<GlobalSyncItem> {
        val builder = StringBuilder().apply {
            append("google_media_id").append(" = ").append("?")
        }
        val itemsArray: List<GlobalSyncItem> = SafeDBUtil.safeQuery(
            GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
            PROJECTION, builder.toString(), arrayOf(googleMediaId), null
        ) {
            val list = java.util.ArrayList<GlobalSyncItem>()
            // A null cursor or one with no rows makes the lambda return an empty list.
            if (null != it && it.moveToFirst()) {
                do {
                    list.add(GlobalSyncItem.createFromCursor(it))
                } while (it.moveToNext())
            }
            list
        }
        return itemsArray
    }

    //queryCloudIdsBySelection
    fun queryCloudIdsBySelection(selection: String): List<String>? {
        // Returns null, not an empty list, both for an empty selection and when no row matches, so
        // callers must treat null as nothing found.
        if (StringUtils.isEmpty(selection)) {
            DefaultLogger.w("GoogleSyncDataUtils","selection is null")
            return null;
        }
        var result: ArrayList<String>? = null
        var cursor: Cursor? = null
        val cloudUri = GalleryCloudUtils.CLOUD_URI
        try {
            // The selection is passed verbatim with no selection arguments, so it must be complete
            // SQL.
            cursor = GalleryApp.sGetAndroidContext().contentResolver
                .query(
                    cloudUri, arrayOf(
                        "_id"
                    ), selection, null, null
                )
            if (null != cursor && cursor.moveToFirst()) {
                result = ArrayList()
                do {
                    // _id is read as text, so ids come back as strings such as "42".
                    val value: String = cursor.getString(0)
                    result.add(value)
                } while (cursor.moveToNext())
            } else {
                DefaultLogger.d("GoogleSyncDataUtils", "there isn't have any item in local DB for %s", selection)
            }
        } finally {
            cursor?.close()
        }
        return result
    }

    class GlobalSyncItem {
        var cloudId = 0L
        var localFlag = 0
        var serverStatus: String? = null

        companion object {
            fun createFromCursor(cursor: Cursor): GlobalSyncItem {
                val galleryCloudItem = GlobalSyncItem()
                galleryCloudItem.apply {
                    this.cloudId = cursor.getLong(0)
                    this.localFlag = cursor.getInt(1)
                    this.serverStatus = cursor.getString(2)
                }
                return galleryCloudItem
            }
        }
    }
}
