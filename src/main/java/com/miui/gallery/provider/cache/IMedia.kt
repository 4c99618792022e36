package com.miui.gallery.provider.cache

/**
 * A media row of the gallery (an image or a video) as the lists hold it: its file, when it was taken and its
 * cloud sync state. Two media are the same item when their ids are equal; their content is the same while
 * the files, the size and the sync state that a list shows stay equal.
 */
interface IMedia : IRecord {
    val sha1: String?
    val thumbnail: String?
    val filePath: String?
    val duration: Long
    val size: Long
    val mimeType: String?
    val location: String?
    val createTime: Long
    val syncState: Int
    val width: Int
    val height: Int
    val isFavorite: Boolean
    val sortTime: Long

    /** The micro thumbnail's file, if the media keeps one. */
    val microThumb: String?
        get() = null

    override fun itemSameAs(other: Any): Boolean {
        return other is IMedia && id == other.id
    }

    override fun contentSameAs(other: Any): Boolean {
        return other is IMedia
                && filePath == other.filePath
                && thumbnail == other.thumbnail
                && sha1 == other.sha1
                && size == other.size
                && syncState == other.syncState
                && isFavorite == other.isFavorite
    }
}
