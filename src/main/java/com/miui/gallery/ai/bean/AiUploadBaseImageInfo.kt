/*
 * Holds one image's path, size, SHA-256 text, index, cloud id and an int flag, and makes them
 * Parcelable. writeToParcel writes six fields and CREATOR reads them back in the same order. Path
 * and size default to empty and zero only when the object is built in code.
 */
package com.miui.gallery.ai.bean

import android.os.Parcel
import android.os.Parcelable

data class AiUploadBaseImageInfo(var filePath:String = "", var fileSize:Long=0, var sha256:String, var fileIndex:Int, val imageCloudId:Long = 0, val flag:Int):Parcelable{
    companion object CREATOR : Parcelable.Creator<AiUploadBaseImageInfo> {
        override fun createFromParcel(parcel: Parcel): AiUploadBaseImageInfo {
            // Parcel values are read by position, so the order here must mirror writeToParcel,
            // with flag last.
            return AiUploadBaseImageInfo(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AiUploadBaseImageInfo?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
        out.writeLong(fileSize)
        out.writeString(sha256)
        out.writeInt(fileIndex)
        out.writeLong(imageCloudId)
        out.writeInt(flag)
    }
}
