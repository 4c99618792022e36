/*
 * Describes one gallery photo offered for AI selection, list item type 1, and builds it from a
 * database cursor row. fromCursorToSelectPhotoItem reads each column by name and passes it to the
 * constructor. It leaves localPath, downloadType and sha256 at their constructor defaults, and
 * these can be set later because they are var. equals and hashCode compare all 25 properties,
 * including those three mutable ones.
 */
package com.miui.gallery.ai.bean

import android.database.Cursor
import com.miui.gallery.sdk.download.DownloadType

/**
 * The nullable Int and Long fields default to null. The cursor factory fills them from getInt and
 * getLong, which return primitives, so cursor-built items never hold null in mixedDateTime,
 * duration, isFavorite, specialFlag, size, exifImageWidth or exifImageLength.
 */
class AiSelectPhotoItem(
    val id: Long,
    /**
     * 照片缩略图缓存
     */
    val microThumbnail: String?,
    /**
     * 缩略图文件路径
     */
    val thumbnailFile: String?,
    /**
     * 照片创建时间;
     */
    val mixedDateTime: Int? = null,
    /**
     * 照片mimeType，例如 "image/jpeg" ;
     */
    val mimeType: String? = null,
    /**
     * 时长
     */
    val duration: Int? = null,
    /**
     * 人脸区域比例
     */
    val faceScaleX: Float = 0f,

    val faceScaleY: Float = 0f,

    val faceScaleW: Float = 0f,

    val faceScaleH: Float = 0f,

    val exifOrientation: Int,

    val cloudId: Long,

    val sha1: String,

    val localFile: String? = null,

    val serverId: Long,

    val isFavorite: Int? = null,

    val location: String? = null,

    val specialFlag: Int? = null,

    val size: Long? = null,
    /**
     * exif读取图片宽
     */
    val exifImageWidth: Int? = null,
    /**
     * exif读取图片高
     */
    val exifImageLength: Int? = null,

    val specialFlagNew: String? = null,
    var localPath: String = "",
    var downloadType: DownloadType = DownloadType.THUMBNAIL,
    var sha256: String = ""
) :
    AiSelectItem(1) {

    /**
     * The four face scale fields are non-null Float and compared with IEEE rules, so an item
     * holding a NaN scale is equal only to itself, through the identity check above.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiSelectPhotoItem) return false

        if (id != other.id) return false
        if (microThumbnail != other.microThumbnail) return false
        if (thumbnailFile != other.thumbnailFile) return false
        if (mixedDateTime != other.mixedDateTime) return false
        if (mimeType != other.mimeType) return false
        if (duration != other.duration) return false
        if (faceScaleX != other.faceScaleX) return false
        if (faceScaleY != other.faceScaleY) return false
        if (faceScaleW != other.faceScaleW) return false
        if (faceScaleH != other.faceScaleH) return false
        if (exifOrientation != other.exifOrientation) return false
        if (cloudId != other.cloudId) return false
        if (sha1 != other.sha1) return false
        if (localFile != other.localFile) return false
        if (serverId != other.serverId) return false
        if (isFavorite != other.isFavorite) return false
        if (location != other.location) return false
        if (specialFlag != other.specialFlag) return false
        if (size != other.size) return false
        if (exifImageWidth != other.exifImageWidth) return false
        if (exifImageLength != other.exifImageLength) return false
        if (specialFlagNew != other.specialFlagNew) return false
        if (localPath != other.localPath) return false
        if (downloadType != other.downloadType) return false
        if (sha256 != other.sha256) return false

        return true
    }

    /**
     * Each nullable field adds 0 when it is null, so a null field and a value whose hash is 0 add
     * the same amount to the hash. equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (microThumbnail?.hashCode() ?: 0)
        result = 31 * result + (thumbnailFile?.hashCode() ?: 0)
        result = 31 * result + (mixedDateTime?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + faceScaleX.hashCode()
        result = 31 * result + faceScaleY.hashCode()
        result = 31 * result + faceScaleW.hashCode()
        result = 31 * result + faceScaleH.hashCode()
        result = 31 * result + exifOrientation.hashCode()
        result = 31 * result + cloudId.hashCode()
        result = 31 * result + sha1.hashCode()
        result = 31 * result + (localFile?.hashCode() ?: 0)
        result = 31 * result + serverId.hashCode()
        result = 31 * result + (isFavorite?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (specialFlag?.hashCode() ?: 0)
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + (exifImageWidth?.hashCode() ?: 0)
        result = 31 * result + (exifImageLength?.hashCode() ?: 0)
        result = 31 * result + (specialFlagNew?.hashCode() ?: 0)
        // localPath, downloadType and sha256 are var and are hashed, so setting them on an item
        // already kept in a hash-based collection leaves it stored under its old hash.
        result = 31 * result + localPath.hashCode()
        result = 31 * result + downloadType.hashCode()
        result = 31 * result + sha256.hashCode()
        return result
    }

    override fun toString(): String {
        return "AiSelectPhotoItem(id=$id, microThumbnail=$microThumbnail, thumbnailFile=$thumbnailFile, mixedDateTime=$mixedDateTime, mimeType=$mimeType, duration=$duration, faceScaleX=$faceScaleX, faceScaleY=$faceScaleY, faceScaleW=$faceScaleW, faceScaleH=$faceScaleH, exifOrientation=$exifOrientation, cloudId=$cloudId, sha1=$sha1, localFile=$localFile, serverId=$serverId, isFavorite=$isFavorite, location=$location, specialFlag=$specialFlag, size=$size, exifImageWidth=$exifImageWidth, exifImageLength=$exifImageLength, specialFlagNew=$specialFlagNew, localPath=$localPath, downloadType=$downloadType, sha256=$sha256)"
    }


}

/**
 * Reads the row the cursor is currently on and does not move the cursor. The query's projection
 * must contain all 22 column names used here, because getColumnIndex returns -1 for a missing
 * name. sha1 is a non-null parameter, so a row whose sha1 column is NULL makes construction throw.
 */
fun fromCursorToSelectPhotoItem(cursor: Cursor): AiSelectPhotoItem {
    // Some column names differ from the property names: photo_id fills cloudId, microthumbfile
    // fills microThumbnail, faceXScale through faceHScale fill faceScaleX through faceScaleH, and
    // specialTypeFlags and specialTypeFlagsNew fill specialFlag and specialFlagNew.
    return AiSelectPhotoItem(
            id = cursor.getLong(cursor.getColumnIndex("_id")),
            microThumbnail = cursor.getString(cursor.getColumnIndex("microthumbfile")),
            thumbnailFile = cursor.getString(cursor.getColumnIndex("thumbnailFile")),
            mixedDateTime = cursor.getInt(cursor.getColumnIndex("mixedDateTime")),
            mimeType = cursor.getString(cursor.getColumnIndex("mimeType")),
            duration = cursor.getInt(cursor.getColumnIndex("duration")),
            faceScaleX = cursor.getFloat(cursor.getColumnIndex("faceXScale")),
            faceScaleY = cursor.getFloat(cursor.getColumnIndex("faceYScale")),
            faceScaleW = cursor.getFloat(cursor.getColumnIndex("faceWScale")),
            faceScaleH = cursor.getFloat(cursor.getColumnIndex("faceHScale")),
            exifOrientation = cursor.getInt(cursor.getColumnIndex("exifOrientation")),
            cloudId = cursor.getLong(cursor.getColumnIndex("photo_id")),
            sha1 = cursor.getString(cursor.getColumnIndex("sha1")),
            localFile = cursor.getString(cursor.getColumnIndex("localFile")),
            serverId = cursor.getLong(cursor.getColumnIndex("serverId")),
            isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite")),
            location = cursor.getString(cursor.getColumnIndex("location")),
            specialFlag = cursor.getInt(cursor.getColumnIndex("specialTypeFlags")),
            size = cursor.getLong(cursor.getColumnIndex("size")),
            exifImageWidth = cursor.getInt(cursor.getColumnIndex("exifImageWidth")),
            exifImageLength = cursor.getInt(cursor.getColumnIndex("exifImageLength")),
            specialFlagNew = cursor.getString(cursor.getColumnIndex("specialTypeFlagsNew")),
    )
}
