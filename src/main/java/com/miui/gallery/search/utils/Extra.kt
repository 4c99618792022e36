/*
 * Holds one search result entry as a mutable value object whose equality, hash and text form cover
 * all fifteen constructor properties.
 */
package com.miui.gallery.search.utils

/**
 * title and sectionType are required and non-null; numbers that are not passed keep the defaults
 * shown, such as -1 for duration, targetFrame and mediaStoreID.
 */
class Extra(
    val title: String, var suggestionIconUrl: String?, var intentActionURI: String? = null,
    val sectionType: String, var score: Float, var galleryMediaID: String?,
    val mimeType: String = "image/jpeg",
    var downloadStatus: Int = 0,
    var duration: Long = -1L,
    var targetFrame: Int = -1,
    var timestamp: Long = 0L,
    var size: Long = 0L,
    var width: Long = 0L,
    var height: Long = 0L,
    var mediaStoreID: Long = -1L
) {
    /**
     * Two instances are equal only when every property matches; the properties are checked in
     * declaration order and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Extra) return false

        if (title != other.title) return false
        if (suggestionIconUrl != other.suggestionIconUrl) return false
        if (intentActionURI != other.intentActionURI) return false
        if (sectionType != other.sectionType) return false
        // Float.compare is used instead of == so that a NaN score equals another NaN and 0.0f
        // differs from -0.0f, which keeps equals consistent with score.hashCode().
        if (java.lang.Float.compare(score, other.score) != 0) return false
        if (galleryMediaID != other.galleryMediaID) return false
        if (mimeType != other.mimeType) return false
        if (downloadStatus != other.downloadStatus) return false
        if (duration != other.duration) return false
        if (targetFrame != other.targetFrame) return false
        if (timestamp != other.timestamp) return false
        if (size != other.size) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (mediaStoreID != other.mediaStoreID) return false

        return true
    }

    /**
     * Combines the same fifteen properties as equals with the multiply-by-31 scheme, a null string
     * adding 0, so equal objects hash alike; most properties are var, so changing one after the
     * object is stored in a hash set or used as a map key changes its hash.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (suggestionIconUrl?.hashCode() ?: 0)
        result = 31 * result + (intentActionURI?.hashCode() ?: 0)
        result = 31 * result + sectionType.hashCode()
        result = 31 * result + score.hashCode()
        result = 31 * result + (galleryMediaID?.hashCode() ?: 0)
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + downloadStatus.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + targetFrame.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + mediaStoreID.hashCode()
        return result
    }

    /**
     * Prints every property by name in declaration order, with null fields shown as the text null.
     */
    override fun toString(): String {
        return "Extra(title=$title, suggestionIconUrl=$suggestionIconUrl, intentActionURI=$intentActionURI, sectionType=$sectionType, score=$score, galleryMediaID=$galleryMediaID, mimeType=$mimeType, downloadStatus=$downloadStatus, duration=$duration, targetFrame=$targetFrame, timestamp=$timestamp, size=$size, width=$width, height=$height, mediaStoreID=$mediaStoreID)"
    }
}
