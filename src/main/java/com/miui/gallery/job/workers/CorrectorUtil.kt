/*
 * Sets mixedDateTime to dateTaken for cloud rows with serverType 1 or 2 whose mixedDateTime is
 * null or not positive. It runs one UPDATE on the writable gallery database and logs either
 * completion or the exception.
 */
package com.miui.gallery.job.workers

import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.logger.DefaultLogger

object CorrectorUtil {
    private const val TAG = "CorrectorUtil"

    private const val MIXED_DATE_TIME_UPDATE_SQL_FORMAT =
        "UPDATE cloud SET mixedDateTime = dateTaken WHERE _id IN (" +
                "SELECT _id FROM cloud WHERE serverType IN (1,2) AND dateTaken > 0 AND (mixedDateTime IS NULL OR mixedDateTime <= 0)" +
                ")"
    @JvmStatic
    fun doCorrectPhotoMixedDateTime() {
        try {
            val writableDatabase =
                GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).writableDatabase
            writableDatabase.execSQL(MIXED_DATE_TIME_UPDATE_SQL_FORMAT)
            DefaultLogger.fd(TAG, "doCorrectPhotoMixedDateTime finish")
        } catch (e: java.lang.Exception) {
            DefaultLogger.e(TAG, "doCorrectPhotoMixedDateTime error -> ${e}")
        }
    }
}
