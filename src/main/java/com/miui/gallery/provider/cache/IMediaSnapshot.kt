package com.miui.gallery.provider.cache

/**
 * A fixed copy of a media row as the picker and the detail pages read it: the media with its thumbnails,
 * its burst group and where it came from.
 */
interface IMediaSnapshot : IMedia {
    val smallSizeThumb: String?
    val clearThumbnail: String?
    val specialTypeFlags: String?
    val burstGroupKey: Long
    val isTimeBurst: Boolean
    /** A thumbnail that a copy carries in itself (CollectionMedia); a media row holds none. */
    val thumbBlob: ByteArray?
        get() = null
    val sourcePkg: String?
    val realSize: Long
}
