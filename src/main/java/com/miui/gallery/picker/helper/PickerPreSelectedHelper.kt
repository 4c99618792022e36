/*
 * Loads a pre-selected set of media, given as a comma-separated id string, and hands it to the
 * PickViewModel as picked items. The helper registers itself on the activity lifecycle so the load
 * runs in onCreate, and resetData repeats it with a new id string. Each load parses the ids and
 * splits shared-album ids from the rest. It then queries the shareImage and cloud tables on the IO
 * dispatcher and turns each row into a BasePickItem. Finally it reorders the items to match the
 * input order before calling viewModel.resetData.
 */
package com.miui.gallery.picker.helper

import android.net.Uri
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.provider.cache.ParseUtils
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.sdk.SyncStatus
import com.miui.gallery.sdk.uploadstatus.ItemType
import com.miui.gallery.sdk.uploadstatus.SyncItem
import com.miui.gallery.sdk.uploadstatus.SyncProxy
import com.miui.gallery.sdk.uploadstatus.UploadStatusItem
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 预选数据帮助类
 */

class PickerPreSelectedHelper(
        private var mSelectionIds: String?,
        private val viewModel: PickViewModel,
        private val activity: ComponentActivity
) :
        DefaultLifecycleObserver {

    companion object {
        /**
         * Column order matters: queryImage reads the cursor by index, so 0 is _id, 1 is sha1, 2 is
         * microthumbfile, and so on up to 10 for serverStatus.
         */
        private val PROJECTION: Array<String> = arrayOf(
                "_id",
                "sha1",
                "microthumbfile",
                "thumbnailFile",
                "localFile",
                "duration",
                "size",
                "localGroupId",
                "mimeType",
                "localFlag",
                "serverStatus")
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadSelectedData(owner)
    }

    fun resetData(selectionIds: String?, owner: LifecycleOwner) {
        mSelectionIds = selectionIds
        loadSelectedData(owner)
    }

    private fun loadSelectedData(owner: LifecycleOwner) {
        DefaultLogger.d("PickerPreSelectedHelper", "mSelectionIds: $mSelectionIds")
        // A null or empty id string leaves the view model untouched instead of clearing it.
        if (TextUtils.isEmpty(mSelectionIds))
            return
        // The coroutine waits until the owner is at least CREATED; the database work runs on
        // Dispatchers.IO, and the result is passed to the view model back on the main thread.
        owner.lifecycleScope.launchWhenCreated {
            val pickedList = ArrayList<BasePickItem>()
            withContext(Dispatchers.IO) {
                val database: SupportSQLiteDatabase = GalleryDBHelper.getInstance(activity.applicationContext).readableDatabase
                val ids = getMediaIds(mSelectionIds!!)
                val otherCloudIds = ArrayList<Long>()
                val shareCloudIds = ArrayList<Long>()
                for (id in ids) {
                    // Ids flagged as shared-album media are translated to their shareImage row id;
                    // all other ids are queried in the cloud table as they are.
                    if (ShareMediaManager.isOtherShareMediaId(id)) {
                        shareCloudIds.add(ShareMediaManager.getOriginalMediaId(id))
                    } else {
                        otherCloudIds.add(id)
                    }
                }
                if (BaseMiscUtil.isValid(otherCloudIds)) {
                    queryImage(database, pickedList, false, otherCloudIds)
                }
                if (BaseMiscUtil.isValid(shareCloudIds)) {
                    queryImage(database, pickedList, true, shareCloudIds)
                }

                // Rows come back in database order, so they are sorted into the order of the input
                // string.
                sortByMediaId(pickedList, ids)
            }
            viewModel.resetData(pickedList)
        }
    }

    private fun queryImage(database: SupportSQLiteDatabase?, pickedList: ArrayList<BasePickItem>, isShare: Boolean, ids: java.util.ArrayList<Long>) {
        val table = if (isShare) "shareImage" else "cloud"
        // Keeps rows whose localFlag is null, outside the listed values, or 0 with serverStatus
        // custom or recovery, and whose _id is in the id list that String.format inserts.
        val selection = "( (localFlag IS NULL " +
                "OR localFlag NOT IN (11, 0, -1, 2, 15) " +
                "OR (localFlag=0 " +
                "AND (serverStatus='custom' OR serverStatus = 'recovery'))) " +
                "AND _id IN (%s))"
        SafeDBUtil.safeQuery(database, table, PROJECTION, String.format(selection, TextUtils.join(",", ids)),
                null, null) { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Shared rows are converted back with ShareMediaManager.convertToMediaId so
                    // the item id can be matched against the input ids in sortByMediaId.
                    val id: Long = if (isShare) {
                        ShareMediaManager.convertToMediaId(cursor.getLong(0))
                    } else {
                        cursor.getLong(0)
                    }
                    val duration: Long = ParseUtils.getLong(cursor, 5) ?: 0
                    val size: Long = cursor.getLong(6)
                    val mimeType: String? = ParseUtils.getString(cursor, 8)
                    val localFlag: Long? = ParseUtils.getLong(cursor, 9)
                    val groupId: Long? = ParseUtils.getLong(cursor, 7)
                    val serverStatus: String? = ParseUtils.getString(cursor, 10)
                    val imageFile: String? = ParseUtils.getString(cursor, 4)
                    val microFile: String? = ParseUtils.getString(cursor, 2)
                    val thumbnailFile: String? = ParseUtils.getString(cursor, 3)
                    // The thumbnail falls back from microthumbfile to thumbnailFile to localFile;
                    // if the chosen value is null, the path is built from sha1 below.
                    val thumbFile = if (TextUtils.isEmpty(microFile)) {
                        if (!TextUtils.isEmpty(thumbnailFile)) thumbnailFile else imageFile
                    } else {
                        microFile
                    }
                    val sha1: String? = ParseUtils.getString(cursor, 1)

                    // 处理入参
                    val status: Long = if (localFlag == null) {
                        DefaultLogger.e("PickerPreSelectedHelper", "localFlag is null!")
                        Int.MAX_VALUE.toLong()
                    } else if (localFlag == 0L) {
                        0L
                    } else if (localFlag == 5L || localFlag == 6L || localFlag == 9L) {
                        1L
                    } else if (groupId != null && AlbumCacheManager.getInstance().isAutoUpload(groupId)
                            && ("temp" != serverStatus || (serverStatus == "temp" && !TextUtils.isEmpty(imageFile)))) {
                        val statusItem: SyncItem? = SyncProxy.getInstance().uploadStatusProxy.getUploadStatus(
                                UploadStatusItem(ItemType.OWNER, id.toString()))
                        if (statusItem != null) {
                            if (statusItem.mStatus == SyncStatus.STATUS_INIT) {
                                2L
                            } else {
                                3L
                            }
                        } else {
                            3L
                        }
                    } else {
                        4L
                    }
                    val microPath: String = thumbFile ?: CloudUtils.getMicroPath(sha1)
                    val downloadUri: Uri? = if (status == 0L) CloudUriAdapter.getDownloadUri(id) else null
                    pickedList.add(BasePickItem(id, duration, microPath,
                            downloadUri, size, mimeType))
                    DefaultLogger.d("PickerPreSelectedHelper", "item id: $id, microPath: $microPath, downloadUri$downloadUri")
                } while (cursor.moveToNext())
            }
        }
    }

    private fun getMediaIds(selectionIds: String): java.util.ArrayList<Long> {
        // Tokens that fail to parse are skipped with a warning, so "4,x,9" yields [4, 9]; a
        // trailing comma produces an empty token that is skipped the same way.
        val mediaIdStringList = selectionIds.split(",")
        val mediaIds = ArrayList<Long>(mediaIdStringList.size)
        for (mediaIdString in mediaIdStringList) {
            try {
                val mediaId = mediaIdString.toLong()
                mediaIds.add(mediaId)
            } catch (e: NumberFormatException) {
                DefaultLogger.w("PickerPreSelectedHelper", "there is something wrong with selectionIds: $selectionIds")
            }
        }
        return mediaIds
    }

    private fun sortByMediaId(list: List<BasePickItem>, ids: ArrayList<Long>) {
        // 记录选中图片的顺序
        val indices = HashMap<Long, Int>()
        val size = ids.size
        for (i in 0 until size) {
            // A duplicate id keeps its last index.
            indices[ids[i]] = i
        }
        // 重排以保证顺序和选中的顺序一致
        Collections.sort(list, object : Comparator<BasePickItem> {

            override fun compare(item1: BasePickItem?, item2: BasePickItem?): Int {
                if (item1 == null || item2 == null) {
                    return -1
                }
                // An item whose id is not in the map sorts as index 0. For example, ids [7, 3, 9]
                // map 7→0, 3→1 and 9→2, so results in the order 9, 7, 3 become 7, 3, 9.
                val v1: Int = indices[item1.id] ?: 0
                val v2: Int = indices[item2.id] ?: 0
                return v1 - v2
            }
        })
    }

}
