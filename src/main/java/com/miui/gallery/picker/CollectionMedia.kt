/*
 * Holds one picker media row as read-only properties that satisfy IMediaSnapshot; type, title,
 * createDate and burstIndex are extra fields outside that interface.
 */
package com.miui.gallery.picker

import com.miui.gallery.provider.cache.IMediaSnapshot

/**
 * Because this is a data class, the generated equals and hashCode compare thumbBlob by array
 * reference, so copies whose bytes match but live in separate arrays are unequal.
 */
data class CollectionMedia(
        override val id: Long,
        override val sha1: String?,
        override val microThumb: String?,
        override val thumbnail: String?,
        override val filePath: String?,
        val type: Int,
        val title: String?,
        override val duration: Long,
        override val size: Long,
        override val mimeType: String?,
        override val location: String?,
        override val smallSizeThumb: String?,
        override val createTime: Long,
        val createDate: Int,
        override val syncState: Int,
        override val width: Int,
        override val height: Int,
        override val clearThumbnail: String?,
        override val isFavorite: Boolean,
        override val specialTypeFlags: String?,
        override val sortTime: Long,
        override val burstGroupKey: Long,
        override val isTimeBurst: Boolean,
        val burstIndex: Int,
        override val thumbBlob: ByteArray?,
        override val sourcePkg: String?,
        override val realSize:Long,
) : IMediaSnapshot {
}
