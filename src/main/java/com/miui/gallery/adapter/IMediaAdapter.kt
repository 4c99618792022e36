package com.miui.gallery.adapter

import android.net.Uri

/**
 * An adapter of media items as the image loaders and pages read them: each item's key, files, download uri, size,
 * type, place and time; the file that a cell binds is the best local file, else the micro thumbnail.
 */
interface IMediaAdapter {
    fun getItemKey(position: Int): Long

    fun getDownloadUri(position: Int): Uri

    fun getMicroThumbFilePath(position: Int): String

    fun getThumbFilePath(position: Int): String

    fun getOptimalThumbFilePath(position: Int): String

    fun getFileLength(position: Int): Long

    fun getMimeType(position: Int): String

    fun getLocation(position: Int): String

    fun getCreateTime(position: Int): Long

    fun updateGalleryCloudSyncableState()

    fun getBindImagePath(position: Int): String {
        val path = getOptimalThumbFilePath(position)
        return if (path.isEmpty()) getMicroThumbFilePath(position) else path
    }
}
