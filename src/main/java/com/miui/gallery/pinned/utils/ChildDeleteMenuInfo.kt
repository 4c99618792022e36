/*
 * Value holder for a delete menu entry: a support flag plus nullable text, with field-by-field
 * equals, hashCode and toString.
 */
package com.miui.gallery.pinned.utils

class ChildDeleteMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check admits only ChildDeleteMenuInfo; another menu info
        // type with the same field values is never equal.
        if (other !is ChildDeleteMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildDeleteMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
