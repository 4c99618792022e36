/*
 * Value holder for a hide menu entry: a support flag and nullable text, compared, hashed and
 * printed by both fields.
 */
package com.miui.gallery.pinned.utils

class ChildHideMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildHideMenuInfo) return false

        // Both fields must match, so two holders with the same flag and null content are equal.
        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildHideMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
