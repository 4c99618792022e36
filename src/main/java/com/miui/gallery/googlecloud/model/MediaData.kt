/*
 * Immutable record of one media item, with its path, type, dates, trash and expiry times, title,
 * and trashed and pending flags stored as integers.
 */
package com.miui.gallery.googlecloud.model

data class MediaData(
    val mediaId: Long,
    val filePath: String,
    val mimeType: String,
    val mixedDateTime: Long,
    val trashTime: Long,
    val dateExpires: Long,
    val title: String,
    val isTrashed: Int,
    val isPending: Int,
)
