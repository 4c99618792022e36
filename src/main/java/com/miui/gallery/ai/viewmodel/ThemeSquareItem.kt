/*
 * Represents one item with a position, a numeric type, a title and subtitle, a list of image URLs
 * and the themes it groups, as a Parcelable value. The image URLs go through the Parcel's
 * string-list helpers. The themes are written as a count followed by each Theme's own fields, and
 * createFromParcel reads everything back in that exact order. equals and hashCode cover every
 * property, including both lists.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Parcel
import android.os.Parcelable

class ThemeSquareItem constructor(
    val index: Int,
    val type: Int,
    val title: String,
    val subTitle: String,
    val imageUrl: List<String>,
    val themeSet: List<Theme>
) : Parcelable {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemeSquareItem) return false
        if (index != other.index) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        // List equality compares elements in order, so the same URLs in a different order make the
        // items unequal.
        if (imageUrl != other.imageUrl) return false
        // Each theme is compared through Theme.equals, which checks all four of its strings.
        if (themeSet != other.themeSet) return false
        return true
    }

    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subTitle.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + themeSet.hashCode()
        return result
    }

    override fun toString(): String {
        return "ThemeSquareItem(index=$index, type=$type, title=$title, subTitle=$subTitle, imageUrl=$imageUrl, themeSet=$themeSet)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeInt(type)
        dest.writeString(title)
        dest.writeString(subTitle)
        dest.writeStringList(imageUrl)
        // Themes are written flat, first the count and then each Theme's fields back to back; for
        // example, two themes give the int 2 followed by eight strings.
        dest.writeInt(themeSet.size)
        themeSet.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ThemeSquareItem> {
        override fun createFromParcel(parcel: Parcel): ThemeSquareItem {
            val index = parcel.readInt()
            val type = parcel.readInt()
            val title = parcel.readString()
            val subTitle = parcel.readString()
            val imageUrl = parcel.createStringArrayList()
            // This count says how many Theme records follow, and a wrong count would misalign
            // every later read from the parcel.
            val size = parcel.readInt()
            val themeSet = mutableListOf<Theme>()
            // A count of 0 gives an empty list, and each Theme.createFromParcel call reads exactly
            // four strings.
            for (i in 0 until size) {
                themeSet.add(Theme.createFromParcel(parcel))
            }
            // The !! throws if the title, the subtitle or the URL list came back null.
            return ThemeSquareItem(index, type, title!!,subTitle!!, imageUrl!!, themeSet)
        }

        override fun newArray(size: Int): Array<ThemeSquareItem?> {
            return arrayOfNulls(size)
        }
    }
}
