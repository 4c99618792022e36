/*
 * Holds the cover menu entry's support flag and optional text, which is null by default. Equality
 * and hashing use both fields.
 */
package com.miui.gallery.pinned.utils

/**
 * isSupport is a var and feeds hashCode, so changing it while the object is a hash set element or
 * map key leaves it under its old hash.
 */
class ChildCoverMenuInfo(var isSupport: Boolean, val content: String? = null) : ChildMenuInterface {

    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildCoverMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildCoverMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
