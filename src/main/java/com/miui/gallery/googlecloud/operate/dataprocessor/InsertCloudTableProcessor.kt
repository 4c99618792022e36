/*
 * Writes a pulled cloud item into the cloud table and returns the new row id, taken from the last
 * path segment of the inserted uri. It returns null when the values are null or the insert yields
 * no uri. After a successful insert the download manager is told about the new item. An item whose
 * serverStatus is deleted, in any letter case, also gets a file delete record.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

import android.content.ContentValues
import com.miui.gallery.googlecloud.download.GoogleDownloadManager
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.StringUtils

/**
 * @Description Insert to Cloud table processor
 */
class InsertCloudTableProcessor : BaseDataProcessor<ContentValues, String?>() {

    private val mDownLoadImpl by lazy { GoogleDownloadManager }

    override fun process(data: ContentValues): String? {
        // The next processor runs first on the same ContentValues and its result is discarded, so
        // any values it puts are included in the insert.
        super.processorNext(data)
        return insertNewCloudImage(data)
    }


    // Inserts synced cloud data into the cloud table, returns the id of the new row
    private fun insertNewCloudImage(contentValues: ContentValues?): String? {
        var id: String? = null
        if (contentValues != null) {
            val insert = GalleryUtils.safeInsertImage(SyncDataHelper.cloudUri, contentValues)
            if (insert != null) {
                id = insert.lastPathSegment
                mDownLoadImpl.onNewImageSynced(contentValues, id!!)
            }

            if (id != null && StringUtils.equalsIgnoreCase(contentValues.getAsString("serverStatus"), "deleted")) {
                val fileName = contentValues.getAsString("fileName")
                FileHandleRecordHelper.recordFileDelete(fileName, "${getSourceTag()}->${getTag()}", id!!.toLong(), 0L, 0L)
            }
        }
        return id
    }

    private fun getTag() = "GlobalSync" + "--" + InsertCloudTableProcessor::class.java.simpleName
}
