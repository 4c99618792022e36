/*
 * Loads the media items named by a comma-separated id string and hands them to the AI search
 * picker in the string's order. It observes the picker activity's lifecycle, so onCreate triggers
 * the first load, and resetData repeats the load with a new id string. Each load runs in the
 * owner's lifecycle scope. The ids are parsed and split into local ids and share ids mapped to
 * their original ids. On the default dispatcher these are queried from the cloud or shareImage
 * table, turned into pick items with a thumbnail path and optional download URI, and sorted. The
 * list is then passed to the picker's resetData.
 */
package com.miui.gallery.picker.helper

import android.text.TextUtils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.db.CursorSpec
import androidx.sqlite.db.query
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder

import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.provider.cache.ParseUtils
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.sdk.SyncStatus
import com.miui.gallery.sdk.uploadstatus.ItemType
import com.miui.gallery.sdk.uploadstatus.SyncProxy
import com.miui.gallery.sdk.uploadstatus.UploadStatusItem
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AISearchPickerHelper(var mSelectionIds: String?, val mPicker: PickerActivity.AISearchPicker) :
    DefaultLifecycleObserver {
    companion object {
        /**
         * Column order fixes the cursor indexes read in queryImage: 0 id, 1 sha1, 2 micro thumb, 3
         * thumbnail, 4 local file, 5 duration, 6 size, 7 group, 8 MIME type, 9 localFlag, 10
         * serverStatus.
         */
        @JvmField
        val PROJECTION = arrayOf(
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
            "serverStatus"
        )
    }

    val mActivity: PickerActivity = mPicker.mPickerActivity

    init {
        // Adding the observer here lets onCreate run when the activity reaches CREATED, or at once
        // if it is already there.
        mActivity.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadSelectedData(owner)
    }

    /**
     * Replaces the id string and reloads; a null or empty string leaves the picker's current items
     * as they are.
     */
    fun resetData(mSelectionIds: String?, owner: LifecycleOwner){
        this.mSelectionIds = mSelectionIds
        loadSelectedData(owner)
    }

    fun loadSelectedData(owner: LifecycleOwner) {
        DefaultLogger.d("SearchPickerHelper","mSelectionIds: ${mSelectionIds}")
        if (TextUtils.isEmpty(mSelectionIds)) return

        // launchWhenCreated suspends the block while the owner is below CREATED; only the database
        // work is moved to the default dispatcher.
        owner.lifecycleScope.launchWhenCreated {
            val pickItems = ArrayList<BasePickItem>()
            withContext(Dispatchers.Default) {
                val dbHelper = GalleryDBHelper.getInstance(mActivity.applicationContext)
                val db = dbHelper.readableDatabase
                val selectionIds = mSelectionIds!!
                val allIds = getMediaIds(selectionIds)
                val localIds = arrayListOf<Long>()
                val shareIds = arrayListOf<Long>()
                allIds.forEach {
                    // Ids flagged as other-share media are looked up by their original id in
                    // shareImage; all other ids go to the cloud table.
                    if (ShareMediaManager.isOtherShareMediaId(it)) {
                        shareIds.add(ShareMediaManager.getOriginalMediaId(it))
                    } else {
                        localIds.add(it)
                    }
                }
                // Each table is queried only when it has at least one id.
                if (BaseMiscUtil.isValid(localIds)) {
                    queryImage(db, pickItems, false, localIds)
                }
                if (BaseMiscUtil.isValid(shareIds)) {
                    queryImage(db, pickItems, true, shareIds)
                }
                sortByMediaId(pickItems, allIds)
            }
            mPicker.resetData(pickItems)
        }
    }

    /**
     * Appends one pick item per matching row; ids with no row, or whose row the filter rejects,
     * are simply absent from pickItems.
     */
    fun queryImage(
        db: SupportSQLiteDatabase,
        pickItems: ArrayList<BasePickItem>,
        isShareImage: Boolean,
        mediaIds: ArrayList<Long>
    ) {
        // 根据mediaIds去查询对应的图片，保证选中图片的不丢失
        val targetTable = if (isShareImage) {
            "shareImage"
        } else {
            "cloud"
        }
        // The ids are Longs, so the IN list holds only digits, minus signs and commas, e.g. [3,
        // 17] gives 3,17.
        val mediaIdString = TextUtils.join(",", mediaIds)
        val builder = SupportSQLiteQueryBuilder.builder(targetTable)
            .columns(PROJECTION)
            .selection(
                "( (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND _id IN (${mediaIdString}))",
                null
            )
        // use closes the cursor even if reading a row throws.
        db.query(builder.create(), CursorSpec.FORWARD_ONLY).use { query ->
        if (query.moveToFirst()) {
            do {
                val mediaId = if (isShareImage) {
                    ShareMediaManager.convertToMediaId(
                        query.getLong(0)
                    )
                } else {
                    query.getLong(0)
                }
                // A missing duration becomes 0.
                val duration = ParseUtils.getLong(query, 5) ?: 0L
                val size = query.getLong(6)
                val fileType = ParseUtils.getString(query, 8)
                val localFlag = ParseUtils.getLong(query, 9)
                val localGroupId =
                    ParseUtils.getLong(query, 7)
                val serverStatus =
                    ParseUtils.getString(query, 10)
                val localFile = ParseUtils.getString(query, 4)
                val microthumbfile =
                    ParseUtils.getString(query, 2)
                val thumbnailFile =
                    ParseUtils.getString(query, 3)
                // Takes the first non-empty of micro thumb, thumbnail and local file; the local
                // file may itself be null or empty.
                val microPath = if (TextUtils.isEmpty(microthumbfile)) {
                    if (TextUtils.isEmpty(thumbnailFile)) {
                        localFile
                    } else {
                        thumbnailFile
                    }
                } else {
                    microthumbfile
                }
                val sha1 = ParseUtils.getString(query, 1)

                // Checked in order: a null flag gives Int.MAX_VALUE; flag 0 gives 0; flags 5, 6
                // and 9 give 1. Auto-upload album rows not marked temp without a local file give 2
                // if their upload status is STATUS_INIT, else 3. Anything else gives 4.
                val pickState = when {
                    localFlag == null -> {
                        DefaultLogger.e("SearchPickerHelper", "localFlag is null!")
                        2147483647L
                    }

                    localFlag == 0L -> 0L
                    localFlag == 5L ||
                            localFlag == 6L ||
                            localFlag == 9L -> 1L
                    localGroupId != null && AlbumCacheManager.getInstance()
                        .isAutoUpload(localGroupId) && !("temp" == serverStatus && TextUtils.isEmpty(
                        localFile
                    )) -> {
                        val item = UploadStatusItem(ItemType.OWNER, mediaId.toString())
                        val uploadStatus = SyncProxy.getInstance().uploadStatusProxy
                            .getUploadStatus(item)
                        if (uploadStatus != null && uploadStatus.mStatus == SyncStatus.STATUS_INIT) {
                            2L
                        } else {
                            3L
                        }
                    }

                    else -> 4L
                }
                // let { it } returns microPath unchanged, so the sha1-derived path is used only
                // when microPath is null; an empty string is kept.
                val micro = microPath.let { it } ?: CloudUtils.getMicroPath(sha1)
                // Pick state here only decides this: state 0 gets a download URI, every other
                // state null.
                val downloadUri =
                    if (pickState == 0L) CloudUriAdapter.getDownloadUri(
                        mediaId
                    ) else null

                pickItems.add(
                    BasePickItem(mediaId, duration, micro, downloadUri, size, fileType)
                )
                DefaultLogger.d("SearchPickerHelper", "item id: $mediaId, microPath: $micro, downloadUri$downloadUri")
            } while (query.moveToNext())
        }
        }
    }

    /**
     * Splits on commas and parses each piece; bad pieces, including ones with spaces or blanks
     * from a trailing comma, are logged and skipped, e.g. "5,x,7" gives [5, 7].
     */
    fun getMediaIds(selectionIds: String): ArrayList<Long> {
        val splitSelectionIds = selectionIds.split(",")
        val mediaIds = ArrayList<Long>(splitSelectionIds.size)
        splitSelectionIds.forEach {
            try {
                mediaIds.add(it.toLong())
            } catch (e: NumberFormatException) {
                DefaultLogger.w("SearchPickerHelper", "there is something wrong with selectionIds: $selectionIds")
            }
        }
        return mediaIds
    }

    /**
     * Sorts pickItems in place into the order of mediaIds.
     */
    fun sortByMediaId(pickItems: List<BasePickItem>, mediaIds: ArrayList<Long>) {
        // 因为查询是通过 in 语句进行查询，拿不到数据库排序好的数据，所以这里先对数据按id进行了排序
        val orderMap = HashMap<Long, Int>()
        for (i in 0..<mediaIds.size) {
            // A duplicated id keeps the index of its last occurrence.
            orderMap[mediaIds[i]] = i
        }

        Collections.sort(pickItems, object : Comparator<BasePickItem?> {
            override fun compare(o1: BasePickItem?, o2: BasePickItem?): Int {
                // queryImage never adds null items, but the comparator still answers -1 for them.
                if (o1 == null || o2 == null) {
                    return -1
                }

                // 获取两个元素在orderMap中的值
                val order1 = orderMap[o1.id] ?: 0
                // Ids missing from the map sort as position 0.
                val order2 = orderMap[o2.id] ?: 0
                // Both orders are list indexes, so the subtraction cannot overflow; positions 4
                // and 1 give 3, placing the first item after the second.
                return order1 - order2
            }
        })
    }

}
