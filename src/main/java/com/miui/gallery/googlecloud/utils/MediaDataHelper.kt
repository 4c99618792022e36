/*
 * Loads every image and video row from MediaStore external files, including trashed and pending
 * ones, into in-memory collections that later code reads through the getters. initMediaData fills
 * four shared collections: a list and an id map of all rows, a list of trashed rows, and an id map
 * of untrashed rows that pass checkCondition. initMediaData never clears them itself, so release
 * must run before loading again. Otherwise the list gains duplicates while the maps just overwrite
 * by id.
 */
package com.miui.gallery.googlecloud.utils

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import com.miui.gallery.GalleryApp
import com.miui.gallery.googlecloud.model.MediaData
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.util.Locale

object MediaDataHelper {
    private val FIND_MEDIA_PROJECTION = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATE_TAKEN,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.DATE_EXPIRES,
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.IS_TRASHED,
        MediaStore.MediaColumns.IS_PENDING
    )

    // mediadata which is not in recycle bin
    private val mMediaNoTrashData = mutableMapOf<Long, MediaData>()
    // mediadata which is in recycle bin
    private val mMediaTrashedData = mutableListOf<MediaData>()
    // mediadata, including trashed and noTrashed
    // mMediaDataMap is the map structure of mMediaDataList
    // to find mediaData by id faster
    private val mMediaDataMap = hashMapOf<Long, MediaData>()
    private val mMediaDataList = mutableListOf<MediaData>()

    fun initMediaData() {
        // The LIKE patterns keep only MIME types starting with image/ or video/, such as
        // image/jpeg or video/mp4.
        val pathSelection =
            String.format(
                Locale.US,
                "( %s like '%s' OR %s like '%s' )",
                MediaStore.MediaColumns.MIME_TYPE,
                "image/%",
                MediaStore.MediaColumns.MIME_TYPE,
                "video/%"
            )
        val bundle = Bundle().apply {
            //Select trashed and no trashed items
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
            putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
            // This string is passed as the SQL selection. Its IS_TRASHED and IS_PENDING clauses
            // accept both 0 and 1, so only the MIME test narrows the rows.
            val sortOrder = "$pathSelection AND ( ${MediaStore.MediaColumns.IS_TRASHED} = 1 " +
                    "OR " + MediaStore.MediaColumns.IS_TRASHED + "=0 )" + " AND ( " +
                    MediaStore.MediaColumns.IS_PENDING + " = 1 OR " +
                    MediaStore.MediaColumns.IS_PENDING + "=0 )"
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, sortOrder)
        }

        val resolver = GalleryApp.sGetAndroidContext().contentResolver
        var mediasCursor: Cursor? = null
        try {
            mediasCursor = resolver.query(
                MediaStore.Files.getContentUri("external"),
                FIND_MEDIA_PROJECTION, bundle, null
            )

            DefaultLogger.fd(
                "GlobalSync--MediaDataHelper",
                "MediasCursor Count is: " + (mediasCursor?.count ?: 0)
            )
            // The column indices below follow FIND_MEDIA_PROJECTION order, from 0 for _ID through
            // 8 for IS_PENDING.
            if (mediasCursor != null && mediasCursor.count > 0) {
                while (mediasCursor.moveToNext()) {
                    val isTrashed = mediasCursor.getInt(7)
                    val id = mediasCursor.getLong(0)
                    val filePath = mediasCursor.getString(1)
                    val mimeType = mediasCursor.getString(2)
                    val dateTaken = mediasCursor.getLong(3)
                    val dateModified = mediasCursor.getLong(4)
                    val dateExpires = mediasCursor.getLong(5)
                    val title = mediasCursor.getString(6)

                    val isPending = mediasCursor.getInt(8)
                    val mediaData = MediaData(
                        id,
                        filePath,
                        mimeType,
                        dateTaken,
                        dateModified,
                        dateExpires,
                        title,
                        isTrashed,
                        isPending
                    )
                    // Trashed rows are kept whatever checkCondition says. An untrashed row that
                    // fails checkCondition is left out of mMediaNoTrashData but still goes into
                    // the list and map below.
                    if (isTrashed == 1) {
                        mMediaTrashedData.add(mediaData)
                    } else {
                        // only save enable scan path media data
                        if(checkCondition(mediaData)) {
                            mMediaNoTrashData[id] = mediaData
                        }
                    }
                    mMediaDataList.add(mediaData)
                    mMediaDataMap[id] = mediaData
                }
            }
        } finally {
            mediasCursor?.close()
        }
    }

    /**
     * The getters return the live collections, not copies, so a change made by one caller is seen
     * by all others, and release empties what they hold.
     */
    fun getMediaTrashedData(): MutableList<MediaData> {
        return mMediaTrashedData
    }

    fun getMediaNoTrashData(): Map<Long, MediaData> {
        return mMediaNoTrashData
    }

    fun getMediaDataMap(): MutableMap<Long, MediaData> {
        return mMediaDataMap
    }

    fun getMediaDataList(): List<MediaData> {
        return mMediaDataList
    }

    fun checkCondition(data: MediaData): Boolean {
        // hide
        if (data.filePath.contains("/.")) {
            return false
        }

        // mimetype
        if (BaseFileMimeUtil.isUnSupportImageType(data.mimeType)) {
            return false
        }

        // folder is disable
        var parent = File(BaseFileUtils.getParentFolderPath(data.filePath))
        // Only the folder from getParentFolderPath is tested, not the file itself.
        if(!MediaScannerHelper.isScannableDirectory(parent)) {
            return false
        }

        return true
    }

    fun release() {
        // All four collections are cleared together so they stay consistent before the next
        // initMediaData.
        mMediaNoTrashData.clear()
        mMediaTrashedData.clear()
        mMediaDataMap.clear()
        mMediaDataList.clear()
    }
}
