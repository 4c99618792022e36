package com.miui.gallery.adapter

import android.graphics.RectF

/**
 * One thumbnail that a list asks Glide to load before it scrolls into view: the file, its length
 * (part of the cache key), the region of it that the cell shows, and the key of a secret file.
 */
data class PreloadItem(
    val path: String?,
    val fileLength: Long,
    val regionRect: RectF?,
    val secretKey: ByteArray?
)
