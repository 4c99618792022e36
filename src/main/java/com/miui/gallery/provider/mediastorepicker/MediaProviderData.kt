/*
 * Holds one media item's id, timestamps, type, size, EXIF dimensions and orientation, file paths
 * and flags as mutable properties. Equality and hashing cover every constructor property, while
 * ordering uses burstIndex alone, so sorting a list of these puts higher burst indices first.
 */
package com.miui.gallery.provider.mediastorepicker

/**
 * The nullable path strings default to an empty string, not null, and dateTaken defaults to 0 but
 * may be set to null; equals and hashCode treat null and an empty string as different values.
 */
class MediaProviderData(
    var mediaId: Long,
    var dateModified: Long,
    var mimeType: String?,
    var specialTypeFlagsNew: String?,
    var size: Int,
    var duration: Int,
    var exifImageWidth: Int,
    var exifImageLength: Int,
    var exifOrientation: Int,
    var thumbnailFile: String? = "",
    var localFile: String? = "",
    var isFavorite: Int = 0,
    var burstIndex: Int = 0,
    var dateTaken: Long? = 0L,
    var isShare: Int = 0
) : Comparable<MediaProviderData> {
    /**
     * Compares other against this, which reverses the natural order: with burstIndex values 3 and
     * 1, sorted() puts the 3 first. Two items with the same burstIndex compare as 0 even when
     * equals says they differ.
     */
    override fun compareTo(other: MediaProviderData): Int {
        return other.burstIndex.compareTo(burstIndex)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaProviderData) return false

        if (mediaId != other.mediaId) return false
        if (dateModified != other.dateModified) return false
        if (mimeType != other.mimeType) return false
        if (specialTypeFlagsNew != other.specialTypeFlagsNew) return false
        if (size != other.size) return false
        if (duration != other.duration) return false
        if (exifImageWidth != other.exifImageWidth) return false
        if (exifImageLength != other.exifImageLength) return false
        if (exifOrientation != other.exifOrientation) return false
        if (thumbnailFile != other.thumbnailFile) return false
        if (localFile != other.localFile) return false
        if (isFavorite != other.isFavorite) return false
        if (burstIndex != other.burstIndex) return false
        if (dateTaken != other.dateTaken) return false
        return isShare == other.isShare
    }

    /**
     * Folds every property in the same order as equals, multiplying by 31 each step and using 0
     * for a null string or dateTaken, so equal objects get equal hashes. Because every property is
     * var, changing one after the object is put into a hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = mediaId.hashCode()
        result = 31 * result + dateModified.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (specialTypeFlagsNew?.hashCode() ?: 0)
        result = 31 * result + size
        result = 31 * result + duration
        result = 31 * result + exifImageWidth
        result = 31 * result + exifImageLength
        result = 31 * result + exifOrientation
        result = 31 * result + (thumbnailFile?.hashCode() ?: 0)
        result = 31 * result + (localFile?.hashCode() ?: 0)
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + burstIndex.hashCode()
        result = 31 * result + (dateTaken?.hashCode() ?: 0)
        result = 31 * result + isShare.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaProviderData(mediaId=$mediaId, dateModified=$dateModified, mimeType=$mimeType, specialTypeFlagsNew=$specialTypeFlagsNew, size=$size, duration=$duration, exifImageWidth=$exifImageWidth, exifImageLength=$exifImageLength, exifOrientation=$exifOrientation, thumbnailFile=$thumbnailFile, localFile=$localFile, isFavorite=$isFavorite, burstIndex=$burstIndex, dateTaken=$dateTaken, isShare=$isShare)"
    }

}
