/*
 * Value holder for the ignore-single-pet menu entry: a support flag and nullable text, with
 * hand-written equals and hashCode that agree.
 */
package com.miui.gallery.pinned.utils

class ChildIgnorePetSingleMenuInfo(val isSupport: Boolean, val content: String?): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another ChildIgnorePetSingleMenuInfo can be equal, even if other menu info types
        // carry identical values.
        if (other !is ChildIgnorePetSingleMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildIgnorePetSingleMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
