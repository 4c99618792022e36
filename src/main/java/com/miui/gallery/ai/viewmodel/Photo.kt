/*
 * Holds one image record (numeric id, image URL, creation id and HD flag) and lets it be written
 * to and rebuilt from an Android Parcel. equals and hashCode both use all four properties.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: int, string, string,
 * int.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Parcel
import android.os.Parcelable

class Photo(
    val id: Int,
    var imageUrl: String,
    val creationId: String,
    var isHd: Boolean
) : Parcelable {
    /**
     * Two photos are equal only when all four properties match, so photos that differ only in isHd
     * are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Photo) return false
        if (id != other.id) return false
        if (imageUrl != other.imageUrl) return false
        if (creationId != other.creationId) return false
        if (isHd != other.isHd) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + creationId.hashCode()
        // The Boolean adds 1 or 0 last, following the same multiply-by-31 scheme over the
        // properties equals compares.
        result = 31 * result + if (isHd) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Photo(id=$id, imageUrl=$imageUrl, creationId=$creationId, isHd=$isHd)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(imageUrl)
        dest.writeString(creationId)
        // The Boolean is written as an int, 1 for true and 0 for false, and read back in the same
        // position below.
        dest.writeInt(if (isHd) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            val id = parcel.readInt()
            val imageUrl = parcel.readString()
            val creationId = parcel.readString()
            val isHd = parcel.readInt()
            // Any nonzero int becomes true, and the !! throws if either string was read back as
            // null.
            return Photo(id, imageUrl!!,creationId!!,isHd != 0)
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }
}
