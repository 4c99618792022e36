/*
 * Pairs a media id with an optional file path; equality and hashing use both fields.
 */
package com.miui.gallery.biz.journey.data.bean.viewbean

class JourneyMemberViewBean(
    val mediaId: Long,
    private val mediaFilePath: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JourneyMemberViewBean

        if (mediaId != other.mediaId) return false
        if (mediaFilePath != other.mediaFilePath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mediaId.hashCode()
        // A null path hashes as 0, so two members with equal ids and no path hash alike.
        result = 31 * result + (mediaFilePath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "JourneyMemberViewBean(mediaId=$mediaId, mediaFilePath=$mediaFilePath)"
    }


}
