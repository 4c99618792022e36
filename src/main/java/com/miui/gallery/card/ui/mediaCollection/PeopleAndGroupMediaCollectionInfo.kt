/*
 * Carries one media item for the face detail page across Parcel boundaries, including its ids,
 * type, file paths and its box relative to the parent container. writeToParcel writes a fixed
 * sequence of fields. CREATOR.createFromParcel reads that same sequence back, passing the first
 * two values to the constructor and assigning the rest inside apply.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.os.Parcel
import android.os.Parcelable

/**
 * 人脸详情页展示的媒体信息
 */
class PeopleAndGroupMediaCollectionInfo(mediaId: Long, groupId: String) : Parcelable {
    /**
     * 媒体id
     */
    val mediaId: Long = mediaId
    /**
     * 组ID
     */
    val groupId: String = groupId
    /**
     * 服务端id
     */
    var serverId: String? = null

    /**
     * 媒体类型
     */
    var mediaType = -1

    /**
     * 视频时长
     */
    var duration:Long = 0
    /**
     * mimeType
     */
    var mimeType: String? = null

    /**
     * 缩略图
     */
    var thumbnailFile: String? = null

    /**
     * Like duration, mixedTime and favorite, this field is not written to the parcel, so a copy
     * rebuilt by CREATOR keeps the default for it.
     */
    var microThumbnailFile: String? = null

    /**
     * 本地路径
     */
    var localFile: String? = null
    var sha1: String? = null

    /**
     * 相对父容器的左上角x坐标
     */
    var leftTopX = 0f
    /**
     * 相对父容器的左上角y坐标
     */
    var leftTopY = 0f

    /**
     * 相对父容器的右下角x坐标
     */
    var rightBottomX = 0f

    /**
     * 相对父容器的右下角的y坐标
     */
    var rightBottomY = 0f

    var mixedTime: Long = 0
    var favorite = false

    var orientation = 1
    /**
     * The write order is the parcel layout: a field added or moved here must be read at the same
     * position in createFromParcel, or every later value lands in the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 序列化
        dest.writeLong(mediaId)
        dest.writeString(groupId)
        dest.writeString(serverId)
        dest.writeInt(mediaType)
        dest.writeString(mimeType)
        dest.writeString(thumbnailFile)
        dest.writeString(localFile)
        dest.writeString(sha1)
        dest.writeFloat(leftTopX)
        dest.writeFloat(leftTopY)
        dest.writeFloat(rightBottomX)
        dest.writeFloat(rightBottomY)
        dest.writeInt(orientation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PeopleAndGroupMediaCollectionInfo> =
            object : Parcelable.Creator<PeopleAndGroupMediaCollectionInfo> {
                // Constructor arguments are evaluated left to right, so readLong takes mediaId
                // before readString takes groupId; groupId is always written non-null, which the
                // !! relies on.
                override fun createFromParcel(source: Parcel): PeopleAndGroupMediaCollectionInfo {
                    // 反序列化
                    return PeopleAndGroupMediaCollectionInfo(source.readLong(), source.readString()!!).apply {
                        serverId = source.readString()
                        mediaType = source.readInt()
                        mimeType = source.readString()
                        thumbnailFile = source.readString()
                        localFile = source.readString()
                        sha1 = source.readString()
                        leftTopX = source.readFloat()
                        leftTopY = source.readFloat()
                        rightBottomX = source.readFloat()
                        rightBottomY = source.readFloat()
                        orientation = source.readInt()
                    }
                }

                override fun newArray(size: Int): Array<PeopleAndGroupMediaCollectionInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
