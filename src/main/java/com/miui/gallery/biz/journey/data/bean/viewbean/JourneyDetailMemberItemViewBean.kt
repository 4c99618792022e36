/*
 * Presents one journey member as a MediaCollectionInfo; init copies constructor values into the
 * base fields and the overrides return the same values.
 */
package com.miui.gallery.biz.journey.data.bean.viewbean

import com.miui.gallery.card.ui.mediaCollection.MediaCollectionInfo
import com.miui.gallery.util.BaseFileMimeUtil

/**
 * Generated equals and hashCode include the mutable isFavorite, so changing it alters the hash of
 * an instance held in a hashed set or map.
 */
data class JourneyDetailMemberItemViewBean(
    val memberMediaId: Long,
    private val localFileJ: String?,
    val thumbnailFileJ: String?,
    private val microThumbnailFileJ: String?,
    val mediaPath: String?,
    private val mediaMimeType: String?,
    val mSh1: String?,
    val duration: Long,
    var isFavorite: Boolean?,
    val createTime: Long,
    val location: String?
) : MediaCollectionInfo() {

    init {
        // The base's public fields, which Kotlin callers read by name, hold what the getters below give.
        mediaId = memberMediaId.toString()
        mediaType = mediaMimeType
        // A null mSh1 becomes the text "null", never a null value, here and in getSha1.
        sha1 = mSh1.toString()
        localFile = localFileJ
        thumbnailFile = thumbnailFileJ
    }

    override fun getMediaId(): String {
        return memberMediaId.toString()
    }

    override fun getMediaType(): String? {
        return mediaMimeType
    }

    fun getOriginFile(): String? = localFileJ

    fun getMicroThumbnailFile(): String? = microThumbnailFileJ

    /**
     * Video is judged by MIME type alone, not by duration.
     */
    fun isVideo(): Boolean {
        return BaseFileMimeUtil.isVideoFromMimeType(mediaMimeType)
    }

    override fun getSha1(): String {
        return mSh1.toString()
    }
}
