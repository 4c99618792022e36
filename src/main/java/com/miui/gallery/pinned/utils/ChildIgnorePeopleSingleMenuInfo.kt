/*
 * Value holder for the ignore-single-person menu entry: a support flag and nullable text, compared
 * and hashed over both fields.
 */
package com.miui.gallery.pinned.utils

class ChildIgnorePeopleSingleMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildIgnorePeopleSingleMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        // Both fields are listed, and a null content prints as the text null.
        return "ChildIgnorePeopleSingleMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
