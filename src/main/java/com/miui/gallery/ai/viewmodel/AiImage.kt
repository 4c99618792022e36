/*
 * Describes one image item for the AI features, with its token, status and editing tokens. It
 * copies itself through a Parcel by writing all eleven fields in declaration order and reading
 * them back in that same order.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Parcel
import android.os.Parcelable

/**
 * the model of image item data
 */
data class AiImage(
    var index: Int,
    val name: String,
    val imageUrl: String,
    /**
     * status of image, can use to judge whether ai functions can support it
     */
    var status: Int,
    val aiImageToken: String,
    /**
     * 当前图片是否正在编辑
     */
    var isUpdate: Boolean = false,
    /**
     * 变更前图片 token
     */
    val preImageToken: String = "",
    /**
     * 变更后图片 token
     */
    var afterImageToken: String = "",
    /**
     * 人物 id
     */
    val personId: String = "",
    val isRecreated: Boolean = false,
    val trainState: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AiImage> {
            override fun createFromParcel(parcel: Parcel): AiImage {
                // Read order must match writeToParcel field for field. Every string field is
                // written from a non-null value, including the empty-string defaults, so each
                // readString is expected to return non-null here.
                return AiImage(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<AiImage?>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeInt(status)
        parcel.writeString(aiImageToken)
        // isUpdate and isRecreated go out as 1 or 0 and come back true for any nonzero int.
        parcel.writeInt(if (isUpdate) 1 else 0)
        parcel.writeString(preImageToken)
        parcel.writeString(afterImageToken)
        parcel.writeString(personId)
        parcel.writeInt(if (isRecreated) 1 else 0)
        // trainState is written last, so a field appended after it needs its read appended at the
        // end of createFromParcel too.
        parcel.writeInt(trainState)
    }
}
