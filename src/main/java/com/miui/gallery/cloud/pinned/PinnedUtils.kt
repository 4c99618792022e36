/*
 * Turns the server's pinned-album record into pinned items and merges them into the local pinned
 * table. handlePinnedItem parses the answer and checks the record's tag against the stored sync
 * tag with isNeedUpdateLocal. It then saves the tag, id and content update time in
 * GalleryPreferences.PinnedSync and returns the pinned list. mergeItem reads every local row once
 * and runs two merges: one keyed by server collection id, and one keyed by name for types that
 * checkType maps to VIRTUAL_ALBUM. Each merge adds server-only entries, copies a later server pin
 * time onto shared entries, and removes local-only rows pinned before the stored sync time.
 * Parsing must come before merging, so that removal uses the newest stored sync time.
 */
package com.miui.gallery.cloud.pinned

import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.cloud.pinned.data.ContentJson
import com.miui.gallery.cloud.pinned.data.PinnedItem
import com.miui.gallery.cloud.pinned.data.ResultJson
import com.miui.gallery.model.dto.Album
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.ui.pinned.utils.PinnedCoverUtils
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.creation.FeatureMoreUtil
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONObject

object PinnedUtils {
    private const val TAG = "PinnedUtils"

    /**
     * Parses a pulled answer and returns the pinned list only when the record exists, its tag is
     * not older than the stored one and its content parses. Tag and id are stored once the tag
     * check passes, before the content is read. Any exception, for example from a tag that is not
     * a number in isNeedUpdateLocal, is logged and gives null.
     */
    fun handlePinnedItem(jsonObject: JSONObject): List<PinnedItem>? {
        return try {
            val resultJson: ResultJson = GsonUtils.fromJson(jsonObject, ResultJson::class.java)
            // 1. 判断record 是否为null
            resultJson.record?.let {
                //2. 三方数据这里的ETag是用来判断是否执行
                val serverTag = resultJson.record.eTag
                val serverId = resultJson.record.id
                if (isNeedUpdateLocal(serverTag)) {
                    GalleryPreferences.PinnedSync.setPinnedSyncTag(serverTag)
                    GalleryPreferences.PinnedSync.setPinnedSyncId(serverId)
                    //3. 解析server数据 content字段
                    val contentJson = GsonUtils.fromJson(resultJson.record.contentJson, ContentJson::class.java)
                    contentJson?.apply {
                        GalleryPreferences.PinnedSync.setPinnedSyncTime(updateTime)
                        // The let and apply lambdas are inline, so this return exits
                        // handlePinnedItem itself; without it, control falls through to the final
                        // null.
                        return pinned
                    }
                }
            }
            return null
        } catch (e: Exception) {
            DefaultLogger.d(TAG, "pinned server data handler err :${e.message}")
            null
        }

    }

    /**
     * An answer with the pinned record: pulled from the server (fromPush false), as handlePinnedItem(jsonObject)
     * reads it; the server's answer to the gallery's own create or update (fromPush true), whose content is what
     * the gallery sent, so only the record's tag and id are kept. Null for no answer and after a push.
     */
    fun handlePinnedItem(jsonObject: JSONObject?, fromPush: Boolean): List<PinnedItem>? {
        if (jsonObject == null) {
            return null
        }
        if (!fromPush) {
            return handlePinnedItem(jsonObject)
        }
        try {
            // A missing record ends the call with null and nothing stored; a parse failure is
            // caught below and also gives null.
            val record = GsonUtils.fromJson(jsonObject, ResultJson::class.java)?.record ?: return null
            // Tag and id are stored separately, each only when present, so an answer carrying just
            // one keeps the other stored value.
            record.eTag?.let { GalleryPreferences.PinnedSync.setPinnedSyncTag(it) }
            record.id?.let { GalleryPreferences.PinnedSync.setPinnedSyncId(it) }
        } catch (e: Exception) {
            DefaultLogger.d(TAG, "pinned push answer handler err :${e.message}")
        }
        return null
    }

    /** Whether a pinned album's server id names a real album of the cloud (one that the sync may send). */
    fun isUnPinnedItem(serverCollectionId: String): Boolean {
        return com.miui.gallery.cloud.utils.CloudUtils.isValidAlbumId(serverCollectionId)
    }

    /**
     *根据服务端 tag 判断是否需要更新本地
     */
    fun isNeedUpdateLocal(serverTag: String): Boolean {

        val localTag = GalleryPreferences.PinnedSync.getPinnedSyncTag()
        // Both tags are compared as numbers, and equal tags still count as an update: local 5 with
        // server 5 gives true, while server 4 gives false.
        return localTag.toLong() <= serverTag.toLong()

    }

    /**
     * 合并本地和serverItem
     */
    fun mergeItem(newItems: List<PinnedItem>) {
        // Both merges work from this one snapshot, taken before either merge writes anything.
        val currentItems = PinnedCollectionsDbUtils.queryEverySingle()
        mergeNormalAndSystemItem(newItems, currentItems)
        mergeVirtualItem(newItems, currentItems)
        // 发送钉选模块通知
        GalleryForegroundEventHelper.postPinModuleUpdate()
    }

    /**
     * 合并普通相册和系统相册
     */
    fun mergeNormalAndSystemItem(
        newItems: List<PinnedItem>,
        currentItems: List<PinnedCollections>
    ) {
        // Blank ids are dropped on both sides, so items without a server id never take part in
        // this merge.
        val localIds = currentItems.map { it.getServerCollectionId() }.filter { !it.isNullOrEmpty() }.toSet()
        val serverIds = newItems.map { it.getServerId() }.filter { !it.isNullOrEmpty() }.toSet()
        // Where ids repeat, associateBy keeps the last item for each id.
        val addServerIds = newItems.filter { it.getServerId() in serverIds }.associateBy { it.getServerId() }
        val currentIds = currentItems.filter { it.getServerCollectionId() in localIds }.associateBy { it.getServerCollectionId() }
        //add
        (serverIds - localIds).forEach {
            val entity = addServerIds[it]
            // Cover, name and local collection id come from the local album with this type and
            // server id. The server's name wins when present, and a cover id that is not a number
            // becomes 0.
            val necessaryInfo =
                PinnedCoverUtils.acquireNecessaryInfoById(entity!!.getType(), entity!!.getServerId())
            val name = entity.getName() ?: necessaryInfo.name
            val id = necessaryInfo.coverId?.toLongOrNull() ?: 0

            // Without a local collection the item is only logged, and no row is added.
            if (necessaryInfo.localCollectionId == null) {
                DefaultLogger.fd(TAG, "sync pinned error where localId is null serverId is [%s]", entity.getServerId())
            } else {
                PinnedCollectionsDbUtils.addPinned(
                    entity.getType(),
                    id,
                    name,
                    necessaryInfo.localCollectionId,
                    necessaryInfo.coverPath,
                    entity.getServerId(),
                    null
                )
            }

        }

        //update
        (serverIds intersect localIds).forEach {
            val addPinned = addServerIds[it]
            val backPinned = currentIds[it]
            // Only a strictly later server pin time changes the local row. For example, server 200
            // over local 150 sets the pin time to 200, sets the local flag to 0 and writes the
            // row; equal times leave the row as it is.
            if (addPinned!!.getPinnedTime() > backPinned!!.getPinTime()) {
                backPinned?.apply {
                    backPinned.setPinTime(addPinned!!.getPinnedTime())
                }.run {
                    backPinned?.setLocalFlag(0)
                    PinnedCollectionsDbUtils.update(backPinned!!)
                }
            }
        }

        (localIds - serverIds).forEach {
            val item = currentIds[it]
            // A row missing from the server is removed only when it was pinned before the stored
            // sync time; pinned at 300 with a sync time of 250, it is kept.
            if (item!!.getPinTime() < GalleryPreferences.PinnedSync.getPinnedSyncTime()) {
                PinnedCollectionsDbUtils.removePinned(item)
            }
        }

    }

    /**
     * Merges virtual albums by name rather than by server id, and only types that checkType maps
     * to VIRTUAL_ALBUM take part. A name that is only on the server gets a new row with no local
     * collection and no server id.
     */
    fun mergeVirtualItem(
        newItems: List<PinnedItem>,
        currentItems: List<PinnedCollections>
    ) {
        val localNames = currentItems.filter {
            checkType(it.getType()) == SyncPinnedType.VIRTUAL_ALBUM
        }.map {
            it.getName()
        }.filter { !it.isNullOrEmpty() }.toSet()
        val pullNames = newItems.filter {
            checkType(it.getType()) == SyncPinnedType.VIRTUAL_ALBUM
        }.map {
            it.getName()
        }.filter { !it.isNullOrEmpty() }.toSet()
        val addServerIds = newItems.filter {
            checkType(it.getType()) == SyncPinnedType.VIRTUAL_ALBUM && it.getName() in pullNames
        }.associateBy { it.getName() }
        val currentIds = currentItems.filter {
            checkType(it.getType()) == SyncPinnedType.VIRTUAL_ALBUM && it.getName() in localNames
        }.associateBy { it.getName() }

        (pullNames - localNames).forEach {
            val item = addServerIds[it]
            //虚拟相册
            val coverMediaId = FeatureMoreUtil.getCoverMediaIdFromType(it)
                ?.takeIf { coverId -> coverId.isNotEmpty() }
                ?.toLongOrNull() ?: 0L
            // The cover id is looked up from the album name. An empty or non-numeric result
            // becomes 0, and then no cover path is queried.
            val coverPath = if (coverMediaId == 0L) {
                null
            } else {
                PinnedCoverUtils.queryCoverPath(item!!.getType(), coverMediaId, null)
            }

            item?.apply {
                PinnedCollectionsDbUtils.addPinned(
                    item.getType(),
                    coverMediaId,
                    it,
                    null,
                    coverPath,
                    null,
                    null
                )
            }
        }

        (pullNames intersect localNames).forEach {
            val addPinned = addServerIds[it]
            val backPinned = currentIds[it]
            // Same rule as the id merge: a strictly later server pin time overwrites the local one
            // and resets the local flag.
            if (addPinned!!.getPinnedTime() > backPinned!!.getPinTime()) {
                backPinned?.apply {
                    backPinned.setPinTime(addPinned!!.getPinnedTime())
                }.run {
                    backPinned?.setLocalFlag(0)
                    PinnedCollectionsDbUtils.update(backPinned!!)
                }
            }
        }

        (localNames - pullNames).forEach {
            val item = currentIds[it]
            // Removal uses the same sync-time cutoff as for normal and system albums.
            if (item!!.getPinTime() < GalleryPreferences.PinnedSync.getPinnedSyncTime()) {
                PinnedCollectionsDbUtils.removePinned(item)
            }
        }
    }


    /**
     * Maps a raw type code to its sync group. Null and every code not listed here, such as 4, fall
     * to NORMAL.
     */
    fun checkType(type: Int?): SyncPinnedType {
        return when (type) {
            1, 2, 3, 5 -> SyncPinnedType.SYSTEM_ALBUM

            6 -> SyncPinnedType.VIRTUAL_ALBUM

            7, 11, 15 -> SyncPinnedType.UNSYNC_VIRTUAL_ALBUM
            else -> SyncPinnedType.NORMAL
        }
    }

    /**
     * Whether the pinned album is one of the albums that the gallery pins itself: a system album (camera,
     * screenshots) or a virtual one (all photos, videos, favorites, screenshots and recordings...).
     */
    fun isSystemAlbum(albumId: Long): Boolean {
        return Album.isSystemAlbum(albumId) || Album.isVirtualAlbum(albumId)
    }

    /**
     *  0 普通相册，1 系统相册，2 云端相册，3 未同步相册
     */
    enum class SyncPinnedType {
        NORMAL, SYSTEM_ALBUM, VIRTUAL_ALBUM, UNSYNC_VIRTUAL_ALBUM
    }

}
