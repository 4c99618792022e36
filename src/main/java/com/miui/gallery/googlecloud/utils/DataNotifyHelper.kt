/*
 * Turns cloud ids into content notifications on per-id trash_bin URIs and, on restore, inserts
 * those rows into the media cache. A caller's type code is mapped to a notifier type: delete to 4,
 * update to 8, purged and restore to 16. The notifier is built once in init from the app's
 * ContentResolver and is shared by every call.
 */
package com.miui.gallery.googlecloud.utils

import android.content.ContentResolver
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.StringUtils
import unnamed.ContentResolverNotifier

/**
 * description:
 * 刷新媒体相关数据
 */
object DataNotifyHelper {
    /**
     * Set in init before any method can run, so it is never accessed uninitialised.
     */
    lateinit var mContentResolverNotifier: ContentResolverNotifier

    init {
        val context = GalleryApp.sGetAndroidContext()
        val contentResolver: ContentResolver = context.contentResolver
        mContentResolverNotifier = ContentResolverNotifier(contentResolver)
        // Each of the three notifier types used by notifyTrash gets its pending limit configured
        // here.
        mContentResolverNotifier.setMaxPendingNotify(4, 500)
        mContentResolverNotifier.setMaxPendingNotify(16, 500)
        mContentResolverNotifier.setMaxPendingNotify(8, 500)
    }

    /**
     * Maps media store file ids to cloud ids with an IN query, then reuses the cloud-id path. A
     * null or empty list returns early.
     */
    fun notifyTrashByMediaStoreIds(mediaIds: List<Long>?, type: Int){
        if(!BaseMiscUtil.isValid(mediaIds)) return
        val where = String.format("media_store_file_id IN (%s)", StringUtils.join(",", mediaIds))
        val cloudIds = GoogleSyncDataUtils.queryCloudIdsBySelection(where)
        notifyTrashByCloudIds(cloudIds, type)
    }

    /**
     * type: 0 delete, 1 update, 2 purged, 3 restore
     */
    fun notifyTrashByCloudIds(cloudIds: List<String?>?, type: Int){
        // A null or empty list returns early. An unknown type code matches no branch and sends
        // nothing.
        if(!BaseMiscUtil.isValid(cloudIds)) return
        when(type){
            0 -> {
                notifyDelete(cloudIds)
            }
            2 -> {
                notifyPurged(cloudIds)
            }
            3 ->{
                // The restored rows are inserted into the media cache before the trash URIs are
                // notified.
                notifyMediaCacheInsert(cloudIds)
                notifyRestore(cloudIds)
            }
            1 -> {
                notifyUpdate(cloudIds)
            }
        }
    }

    fun notifyDelete(cloudIds: List<String?>?){
        notifyTrash(cloudIds, 4)
    }

    fun notifyPurged(cloudIds: List<String?>?){
        notifyTrash(cloudIds, 16)
    }

    fun notifyUpdate(cloudIds: List<String?>?){
        notifyTrash(cloudIds, 8)
    }

    fun notifyRestore(cloudIds: List<String?>?){
        notifyTrash(cloudIds, 16)
    }

    /**
     * 通知 trash_bin 的 uri 刷新
     */
    fun notifyTrash(cloudIds: List<String?>?, type: Int){
        // Builds one URI per id, including null ids, and sends them all in a single notify call.
        val uris = ArrayList<Uri>()
        if (cloudIds != null) {
            for (cloudId in cloudIds) {
                val build = GalleryContract.AUTHORITY_URI.buildUpon()
                    .appendPath("trash_bin")
                    .appendQueryParameter("_id", cloudId)
                    .build()
                uris.add(build)
            }
        }
        // 遍历 uris 开始刷新
        mContentResolverNotifier.notify(type, uris)
    }

    fun notifyMediaCacheInsert(cloudIds: List<String?>?){
        if(!BaseMiscUtil.isValid(cloudIds)) return
        // The ids are joined unquoted into the IN clause.
        val where = String.format("_id IN (%s)", TextUtils.join(",", cloudIds!!))
        val readableDatabase = GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).writableDatabase
        MediaManager.getInstance().insertBatchAndNotify(readableDatabase, where, null)
    }
}
