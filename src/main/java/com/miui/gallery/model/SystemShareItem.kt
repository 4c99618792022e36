/*
 * Holds a media item being shared, with helpers that work out its kind from the mime type or the
 * special type flags. Other helpers choose which of the local, thumbnail or micro thumbnail paths
 * to use. equals and hashCode cover all eleven properties and compare secretKey by content, so
 * items with equal key bytes are equal.
 */
package com.miui.gallery.model

import android.net.Uri
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import java.io.File

class SystemShareItem(
    val key: Long,
    val thumbnailFile: String,
    val localFile: String,
    private val microThumbFile: String,
    private val groupId: Long,
    val mimeType: String?,
    val duration: Int,
    val secretKey: ByteArray?,
    val title: String?,
    private val specialTypeFlags: Set<Int>?,
    private val sha1: String?
) {
    fun isDolbyVideo(): Boolean {
        // A null flag set counts as no flags.
        return specialTypeFlags?.contains(1058) ?: false
    }

    fun isCineLookVideo(): Boolean {
        return specialTypeFlags?.contains(1063) ?: false
    }

    fun isSecret(): Boolean {
        // Judged from the path getFile selects, not from secretKey.
        return CloudUtils.SecretAlbumUtils.isEncryptedByPath(getFile())
    }

    fun isVideo(): Boolean {
        return BaseFileMimeUtil.isVideoFromMimeType(mimeType)
    }

    fun isGif(): Boolean {
        return BaseFileMimeUtil.isGifFromMimeType(mimeType)
    }

    fun isMotionPhoto(): Boolean {
        // True if any one of the three flags is present.
        return specialTypeFlags?.run {
            contains(1006) ||
                    contains(1071) ||
                    contains(1073)
        } ?: false
    }

    /**
     * Prefers the local file, then the thumbnail. Unlike getFile, it never falls back to the micro
     * thumbnail and returns null instead.
     */
    fun getContentUriForExternal(): Uri? {
        return if (localFile.isNotEmpty()) {
            Uri.fromFile(File(localFile))
        } else if (thumbnailFile.isNotEmpty()) {
            Uri.fromFile(File(thumbnailFile))
        } else {
            null
        }
    }

    /**
     * Returns the first non-empty path. For example, with localFile "" and thumbnailFile "/a.jpg",
     * it returns "/a.jpg".
     */
    fun getFile(): String {
        return if (localFile.isNotEmpty()) {
            localFile
        } else if (thumbnailFile.isNotEmpty()) {
            thumbnailFile
        } else if (microThumbFile.isNotEmpty()) {
            microThumbFile
        } else {
            ""
        }
    }

    fun getDownloadUri(): Uri {
        return CloudUriAdapter.getDownloadUri(key)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemShareItem) return false

        if (key != other.key) return false
        if (thumbnailFile != other.thumbnailFile) return false
        if (localFile != other.localFile) return false
        if (microThumbFile != other.microThumbFile) return false
        if (groupId != other.groupId) return false
        if (mimeType != other.mimeType) return false
        if (duration != other.duration) return false
        // Nullable contentEquals treats two null arrays as equal and compares bytes otherwise.
        if (!secretKey.contentEquals(other.secretKey)) return false
        if (title != other.title) return false
        if (specialTypeFlags != other.specialTypeFlags) return false
        if (sha1 != other.sha1) return false

        return true
    }

    /**
     * Mirrors equals field by field. contentHashCode keeps arrays with equal bytes hashing alike.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + thumbnailFile.hashCode()
        result = 31 * result + localFile.hashCode()
        result = 31 * result + microThumbFile.hashCode()
        result = 31 * result + groupId.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + (secretKey?.contentHashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (specialTypeFlags?.hashCode() ?: 0)
        result = 31 * result + (sha1?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints the key bytes, or "null" when there is no key.
        return "SystemShareItem(key=$key, thumbnailFile=$thumbnailFile, localFile=$localFile, microThumbFile=$microThumbFile, groupId=$groupId, mimeType=$mimeType, duration=$duration, secretKey=${secretKey.contentToString()}, title=$title, specialTypeFlags=$specialTypeFlags, sha1=$sha1)"
    }

}
