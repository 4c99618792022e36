/*
 * Value holder for the ignore-people-group menu entry, pairing a support flag with nullable text
 * under field-based equality.
 */
package com.miui.gallery.pinned.utils

class ChildIgnorePeopleGroupMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        // Null content contributes 0, so (false, null) hashes to 31 * 1237 = 38347, which differs
        // from (true, null).
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildIgnorePeopleGroupMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildIgnorePeopleGroupMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
