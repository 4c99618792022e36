/*
 * Serves and clears AI image data stored through the GalleryEntityManager singleton, and holds no
 * state of its own. Reads are gated by a stored preference flag and pick the PersonImage or
 * CreationRecord table from a numeric id. Deletion wipes a whole table, chosen by a different id
 * scheme (3 and 2). It counts the rows by querying them before deleting, and reports zero if the
 * delete fails.
 */
package com.miui.gallery.ai

import android.database.Cursor
import android.net.Uri
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.logger.DefaultLogger

object AiImageDBHelper {

    /**
     * @param id selects the table to query: 1 for PersonImage, anything else for CreationRecord
     */
    fun getAiImageData(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        id: Long,
    ): Cursor? {
        // With the preference unset this defaults to false, so callers get a null cursor rather
        // than an empty one until access has been recorded.
        val hasUseAccess = PreferenceHelper.getBoolean("ai_has_use_access", false)
        if (!hasUseAccess) {
            return null
        }
        // The grouping, having and limit clauses are read from the uri instead of being passed in
        // as parameters.
        return GalleryEntityManager.getInstance().rawQuery(
            (if (id == 1L) PersonImage::class.java else CreationRecord::class.java),
            projection,
            selection,
            selectionArgs,
            UriUtil.getGroupBy(uri),
            UriUtil.getHaving(uri),
            sortOrder,
            UriUtil.getLimit(uri)
        )
    }

    /**
     * @param id selects the table to clear: 3 for PersonImage, 2 for CreationRecord
     * @return the number of deleted rows, or 0 if the deletion failed
     */
    fun deleteDataById(id: Long): Int {
        var result = false
        var deleteCount = 0
        if (id == 3L) {
            // delete all images
            val personImageList = GalleryEntityManager.getInstance()
                .query(PersonImage::class.java, null, null, null, null)
            // Rows are counted before deleting, and a null list keeps the count at 0. For example,
            // 5 rows with a true deleteAll give 5, while a false one resets the count to 0 below.
            deleteCount = personImageList?.size ?: deleteCount
            result = GalleryEntityManager.getInstance().deleteAll(PersonImage::class.java)
            if (!result) {
                deleteCount = 0
            }
            DefaultLogger.w(
                "AiImageDBHelper",
                "deleteDataById: delete $deleteCount image data,result is $result"
            )
        } else if (id == 2L) {
            // delete all creation records
            val creationRecordList = GalleryEntityManager.getInstance()
                .query(CreationRecord::class.java, null, null, null, null)
            deleteCount = creationRecordList?.size ?: deleteCount
            result = GalleryEntityManager.getInstance().deleteAll(CreationRecord::class.java)
            if (!result) {
                deleteCount = 0
            }
            DefaultLogger.w(
                "AiImageDBHelper",
                "deleteDataById: delete $deleteCount creation record data, result is $result"
            )
        } else {
            // Any other id deletes nothing and returns 0, including 1, which selects PersonImage
            // in getAiImageData.
            DefaultLogger.w("AiImageDBHelper", "deleteDataById: unknown id $id")
            return deleteCount
        }
        return deleteCount
    }
}
