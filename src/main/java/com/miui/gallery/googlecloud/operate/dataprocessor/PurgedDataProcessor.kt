/*
 * Purges cloud items by id. It deletes their cloud and favorites rows, records favorite removals
 * in one batch, sends a trash notification for the ids and records one purge per id. It then
 * passes the same list to the next processor and returns that result. Every id must be non-null
 * and numeric, since each is forced with !! and parsed as a long.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.logger.DefaultLogger

/**
 * @Description: Completely delete data processor, deletes the cloud and favorite entries,
 * writes the file handle records and notifies the data changes
 */

class PurgedDataProcessor : BaseDataProcessor<List<String?>, Boolean>() {

    override fun process(data: List<String?>): Boolean? {
        DefaultLogger.i(getTag(), "execute PurgedDataProcessor")
        handlePurgedData(data)
        return super.processorNext(data)
    }

    private fun handlePurgedData(cloudIds: List<String?>?) {
        DefaultLogger.d(getTag(), "handlePurgedData cloudIds=$cloudIds")
        // Both deletes use the same comma-joined list, so ["3", "9"] gives _id IN (3,9) for the
        // cloud table and cloud_id IN (3,9) for favorites.
        GalleryUtils.safeDelete(SyncDataHelper.cloudUri, String.format("_id IN (%s)", joinCloudIds(cloudIds)), null)
        GalleryUtils.safeDelete(
            GalleryContract.Favorites.URI,
            String.format("cloud_id IN (%s)", joinCloudIds(cloudIds)),
            null
        )

        if (cloudIds != null) {
            // One remove-favorite record is built per id and all are inserted together, even for
            // ids that had no favorites row.
            val fileHandleRecords = cloudIds.mapTo(ArrayList()) { cloudId ->
                SyncDataHelper.getFileHandleRecord(
                    getTag(),
                    FileHandleRecordHelper.HandleType.HANDLE_REMOVE_FAVORIATE,
                    null,
                    cloudId!!.toLong(),
                    0L,
                    0L
                )
            }
            SyncDataHelper.insertFileHandleRecord(fileHandleRecords)
        }

        DataNotifyHelper.notifyTrashByCloudIds(
            cloudIds, 2
        )
        // Purge records are written one at a time after the notification. Their tag carries the
        // source tag prefix, while the batch above uses only this class's tag.
        if (!cloudIds.isNullOrEmpty()) {
            cloudIds.forEach {
                FileHandleRecordHelper.recordFilePurge(null, "${getSourceTag()}->${getTag()}", it!!.toLong(), 0L, 0L)
            }
        }
    }

    private fun joinCloudIds(cloudIds: List<String?>?): String =
        cloudIds.orEmpty().joinToString(",") { it!!.toLong().toString() }

    private fun getTag() = "GlobalSync" + "--" + PurgedDataProcessor::class.java.simpleName
}
