/*
 * Applies the ContentValues held in mContentValues to one cloud table row selected by _id, then
 * passes the id on through the processor chain. When those values set serverStatus to deleted, it
 * also records a file deletion and sends the delete trash notification. setContentValues must be
 * called before process, or nothing is written.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

import android.content.ContentValues
import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.StringUtils

/**
 * description: 更新 cloud 表里面的数据
 */
class UpdateCloudTableProcessor : BaseDataProcessor<String, Boolean>() {
    /**
     * Shared across calls, so every id processed by this instance receives the same update until
     * it is replaced.
     */
    @JvmField
    var mContentValues: ContentValues? = null

    fun setContentValues(contentValues: ContentValues) {
        mContentValues = contentValues
    }

    override fun process(data: String): Boolean {
        // The next processor runs before this row is updated, and its result is discarded.
        super.processorNext(data)
        return updateLocalImage(data)
    }

    /**
     * Returns true in every case, including when no values were set and nothing was written.
     */
    fun updateLocalImage(cloudId: String): Boolean {
        val contentValues = mContentValues
        if (contentValues != null) {
            GalleryUtils.safeUpdate(SyncDataHelper.cloudUri, contentValues, "_id = ? ", arrayOf(cloudId))
            // The serverStatus comparison ignores case, so "DELETED" also triggers the delete
            // record and the notification.
            if (StringUtils.equalsIgnoreCase(contentValues.getAsString("serverStatus"), "deleted")) {
                val destTag = "${getSourceTag()}->${getTag()}"
                val bizIMGId = cloudId.toLong()
                FileHandleRecordHelper.recordFileDelete("", destTag, bizIMGId, 0, 0)
                // 0: delete
                DataNotifyHelper.notifyTrashByCloudIds(arrayListOf(cloudId), 0)
            }
        }
        return true
    }

    fun getTag(): String {
        return UpdateCloudTableProcessor::class.java.simpleName
    }
}
