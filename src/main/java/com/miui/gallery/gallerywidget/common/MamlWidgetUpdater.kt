/*
 * Turns changes in gallery data (local ids, server ids, file paths, recommendation cards, album
 * collections) into MAML widget ids and broadcasts a refresh for them. Each public entry point
 * rejects null or empty input with a warning, asks one or two widget DB managers which MAML ids
 * need updating, and hands the result to refreshWidget. The server-id entry point first queries a
 * content provider to turn server ids into local ids, then reuses the id-based path. The object
 * keeps no state of its own, so calls need no particular order.
 */
package com.miui.gallery.gallerywidget.common

import android.content.Intent
import com.miui.gallery.GalleryApp
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBManager
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.logger.DefaultLogger

object MamlWidgetUpdater {

    @JvmStatic
    fun refreshWidget(mamlIds: String?, from: String?) {
        // A null or empty id string means no widget needs updating, so no broadcast is sent; this
        // also catches the empty string the combined methods produce when both managers return
        // null.
        if (mamlIds.isNullOrEmpty()) return
        // 触发Maml刷新
        StaticContext.sGetAndroidContext().sendBroadcast(Intent("com.miui.gallery.maml.refresh").apply {
            // All ids travel as one string under "widgetIds"; the combined methods join
            // per-manager results with ";" before reaching here.
            putExtra("widgetIds", mamlIds)
        })
        DefaultLogger.w(
            "MamlWidgetUpdater",
            "refreshWidget -- send broadCast finish to mamlIds[$mamlIds] from[${from ?: "unknown"}]"
        )
    }


    // <editor-fold defaultstate="collapsed" desc="自定义">
    @JvmStatic
    fun refreshCustomWidgetById(cloudIds: List<Long>?, tag: String) {
        if (cloudIds.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCustomAndCollectionWidgetById -- invalidate cloudIds")
            return
        }
        refreshWidget(CustomWidgetDBManager.getInstance().shouldUpdateMamlIdsById(cloudIds), tag)
    }

    @JvmStatic
    fun refreshCustomWidgetByServerId(serverIds: List<String?>?, isShare: Boolean, tag: String) {
        if (serverIds.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCustomWidgetByServerId -- invalidate serverIds")
            return
        }
        val uri = if (isShare) GalleryContract.ShareImage.SHARE_URI else GalleryContract.Cloud.CLOUD_URI
        val projection = arrayOf("_id")
        // Builds one "?" placeholder per server id, e.g. three ids give "serverId IN (?,?,?)", so
        // the ids are bound as arguments instead of being spliced into the SQL.
        val selection = "%s IN (%s)".format("serverId", serverIds.joinToString(",") { "?" })
        val selectionArgs = serverIds.toTypedArray()
        val cloudIds = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, projection, selection, selectionArgs, null) { cursor ->
            if (cursor == null || !cursor.moveToFirst()) return@safeQuery null
            val cloudIds = ArrayList<Long>()
            do {
                var cloudId = cursor.getLong(0)
                // Only positive ids are kept; rows from the share URI are passed through
                // ShareMediaManager.convertToMediaId first, so both URIs feed one id list into the
                // same lookup.
                if (cloudId > 0L) {
                    if (isShare) cloudId = ShareMediaManager.convertToMediaId(cloudId)
                    cloudIds.add(cloudId)
                }
            } while (cursor.moveToNext())
            return@safeQuery cloudIds
        }
        refreshCustomWidgetById(cloudIds, tag)
    }

    @JvmStatic
    fun refreshCustomAndCollectionWidgetById(cloudIds: List<Long>?, tag: String) {
        if (cloudIds.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCustomAndCollectionWidgetById -- invalidate cloudIds")
            return
        }
        val mamlIds = ArrayList<String>()
        // Either manager may return null, and only non-null results are collected: results "a" and
        // null give "a", while "a" and "b" give "a;b".
        CustomWidgetDBManager.getInstance().shouldUpdateMamlIdsById(cloudIds)?.let(mamlIds::add)
        CustomAlbumWidgetDBManager.getInstance().shouldUpdateMamlIdsById(cloudIds)?.let(mamlIds::add)
        refreshWidget(mamlIds.joinToString(";"), tag)
    }

    @JvmStatic
    fun refreshCustomAndCollectionWidgetByPath(path: String?, tag: String) {
        if (path.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCustomAndCollectionWidgetByPath -- invalidate path")
            return
        }
        // Wraps the single path in a list so both overloads share one lookup.
        refreshCustomAndCollectionWidgetByPath(listOf(path), tag)
    }

    @JvmStatic
    fun refreshCustomAndCollectionWidgetByPath(paths: List<String>?, tag: String) {
        if (paths.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCustomAndCollectionWidgetByPath -- invalidate paths")
            return
        }
        val mamlIds = ArrayList<String>()
        CustomWidgetDBManager.getInstance().shouldUpdateMamlIdsByPath(paths)?.let(mamlIds::add)
        CustomAlbumWidgetDBManager.getInstance().shouldUpdateMamlIdsByPath(paths)?.let(mamlIds::add)
        refreshWidget(mamlIds.joinToString(";"), tag)
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="推荐">
    @JvmStatic
    fun refreshRecommendWidgetByCard(type: String, cardId: Long) {
        // Non-positive card ids are rejected before any DB lookup.
        if (cardId <= 0) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshRecommendWidgetByCard -- invalidate cardId")
            return
        }
        // The card type also serves as the source label that refreshWidget logs.
        refreshWidget(RecommendWidgetDBManager.getInstance().shouldUpdateMamlIdsByCard(type, cardId), type)
    }

    @JvmStatic
    fun refreshAllRecommendWidget(tag: String) {
        // There is no input check here; whatever the manager returns goes straight to
        // refreshWidget, which drops a null or empty result.
        refreshWidget(RecommendWidgetDBManager.getInstance().shouldUpdateAllMamlIds(), tag)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="相簿">
    @JvmStatic
    fun refreshCollectionWidgetById(cloudIds: List<Long>?, tag: String) {
        if (cloudIds.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCollectionWidgetById -- invalidate cloudIds")
            return
        }
        refreshWidget(CustomAlbumWidgetDBManager.getInstance().shouldUpdateMamlIdsById(cloudIds), tag)
    }

    @JvmStatic
    fun refreshCollectionWidgetByAlbum(type: WidgetAlbumType, collectionId: String?, tag: String) {
        if (collectionId.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCollectionWidgetByAlbum -- invalidate collectionId")
            return
        }
        // Unlike the custom-widget methods, album lookups go only to CustomAlbumWidgetDBManager,
        // keyed by album type and collection id.
        refreshWidget(CustomAlbumWidgetDBManager.getInstance().shouldUpdateMamlIdsByAlbum(type, collectionId), tag)
    }

    @JvmStatic
    fun refreshCollectionWidgetByAlbum(type: WidgetAlbumType, collectionIds: List<String>?, tag: String) {
        if (collectionIds.isNullOrEmpty()) {
            DefaultLogger.w("MamlWidgetUpdater", "refreshCollectionWidgetByAlbum -- invalidate collectionIds")
            return
        }
        refreshWidget(
            CustomAlbumWidgetDBManager.getInstance().shouldUpdateMamlIdsByAlbum(type, collectionIds),
            tag
        )
    }

    @JvmStatic
    fun refreshAllCollectionWidget(tag: String) {
        refreshWidget(CustomAlbumWidgetDBManager.getInstance().shouldUpdateAllMamlIds(), tag)
    }
    // </editor-fold>

}
