/*
 * Describes a trashed media item: its file, image, cloud and deletion data. Default diff checks
 * split identity fields from the file path and size fields.
 */
package com.miui.gallery.provider.cache

interface ITrashMedia : IRecord {
    fun getMixedDateTime(): Long
    fun getImageSize(): Long
    fun getFileName(): String
    fun getMimeType(): String
    fun getSecretKey(): ByteArray
    fun getAlbumLocalId(): Long
    val sha1: String
    fun getOrientation(): Int
    fun getImageWidth(): Int
    fun getImageHeight(): Int
    fun getDuration(): Long

    val deleteTime: Long
    val microFilePath: String
    val trashFilePath: String
    val cloudId: Long
    val cloudServerId: String?

    override fun itemSameAs(other: Any): Boolean {
        // Comparing with a non-ITrashMedia throws IllegalArgumentException. Two items are the same
        // only when id, cloud id, server id, file name, delete time and sha1 all match.
        require(other is ITrashMedia)
        return id == other.id
                && cloudId == other.cloudId
                && cloudServerId == other.cloudServerId
                && getFileName() == other.getFileName()
                && deleteTime == other.deleteTime
                && sha1 == other.sha1
    }

    override fun contentSameAs(other: Any): Boolean {
        require(other is ITrashMedia)
        // Content equality covers only the paths, image size and geometry. Mime type, duration and
        // dates are not compared.
        return microFilePath == other.microFilePath
                && trashFilePath == other.trashFilePath
                && getImageSize() == other.getImageSize()
                && getImageWidth() == other.getImageWidth()
                && getImageHeight() == other.getImageHeight()
                && getOrientation() == other.getOrientation()
    }
}
