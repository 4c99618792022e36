/*
 * Describes one theme by its id, theme name, scene name and image URL, as a Parcelable value that
 * can be written to a Parcel on its own or inside a ThemeSquareItem. Equality, hashing and both
 * parcel directions all use the four strings in the same order.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Parcel
import android.os.Parcelable

class Theme(
    val id: String,
    val themeName: String,
    val sceneName: String,
    val imageUrl: String
) : Parcelable {

    /**
     * Theme equality compares the values of all four strings, after a quick check for the same
     * reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Theme) return false
        if (id != other.id) return false
        if (themeName != other.themeName) return false
        if (sceneName != other.sceneName) return false
        if (imageUrl != other.imageUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from the id hash and folds in each later string with a factor of 31, so equal
        // themes always hash equal.
        var result = id.hashCode()
        result = 31 * result + themeName.hashCode()
        result = 31 * result + sceneName.hashCode()
        result = 31 * result + imageUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "Theme(id=$id, themeName=$themeName, sceneName=$sceneName, imageUrl=$imageUrl)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * ThemeSquareItem calls this directly for each element, so no size or marker comes before a
     * Theme's four strings, and createFromParcel must read them in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(themeName)
        dest.writeString(sceneName)
        dest.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<Theme> {
        override fun createFromParcel(parcel: Parcel): Theme {
            val id = parcel.readString()
            val themeName = parcel.readString()
            val sceneName = parcel.readString()
            val imageUrl = parcel.readString()
            // A null string read from the parcel makes !! throw a NullPointerException instead of
            // building a Theme with a missing field.
            return Theme(id!!, themeName!!, sceneName!!, imageUrl!!)
        }

        override fun newArray(size: Int): Array<Theme?> {
            return arrayOfNulls(size)
        }
    }
}
