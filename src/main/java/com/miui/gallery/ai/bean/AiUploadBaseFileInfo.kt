/*
 * Holds one upload file's path, size, SHA-256 text, index and image cloud id, and makes them
 * Parcelable so they can be passed in Intents or Bundles. writeToParcel writes the five fields in
 * order, and CREATOR reads them back in that same order.
 */
package com.miui.gallery.ai.bean

import android.os.Parcel
import android.os.Parcelable

data class AiUploadBaseFileInfo(var filePath:String, var fileSize:Long, var sha256:String, var fileIndex:Int, val imageCloudId:Long = 0):Parcelable{
    companion object CREATOR : Parcelable.Creator<AiUploadBaseFileInfo> {
        override fun createFromParcel(parcel: Parcel): AiUploadBaseFileInfo {
            // The read order must match writeToParcel exactly.
            return AiUploadBaseFileInfo(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AiUploadBaseFileInfo?> {
            return arrayOfNulls(size)
        }
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
        out.writeLong(fileSize)
        out.writeString(sha256)
        out.writeInt(fileIndex)
        out.writeLong(imageCloudId)
    }

    override fun describeContents(): Int {
       return 0
    }
}
