/*
 * Carries one AI creation output (file number, image URL, HD flag and state code) across a Parcel,
 * written and rebuilt in one fixed field order.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Parcel
import android.os.Parcelable

data class AiCreationResult(var fileNo: Int, val imageUrl: String, val isHd: Boolean, var state: Int) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AiCreationResult> {
            override fun createFromParcel(parcel: Parcel): AiCreationResult {
                // Reads mirror writeToParcel in order: fileNo, imageUrl, isHd as an int, then
                // state. Any reordering shifts every later field.
                return AiCreationResult(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<AiCreationResult?>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fileNo)
        parcel.writeString(imageUrl)
        // Booleans travel as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isHd) 1 else 0)
        parcel.writeInt(state)
    }
}
