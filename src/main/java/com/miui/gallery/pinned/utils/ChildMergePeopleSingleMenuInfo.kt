/*
 * Value holder for the merge-single-person menu entry: a support flag and nullable text, compared
 * and hashed field by field.
 */
package com.miui.gallery.pinned.utils

class ChildMergePeopleSingleMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildMergePeopleSingleMenuInfo) return false

        // Equal flags are not enough; the content strings must also be equal, or both must be
        // null.
        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildMergePeopleSingleMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
