/*
 * Holds one menu entry's support flag and optional text. Equals, hashCode and toString are written
 * out over both fields, the same way a data class would generate them.
 */
package com.miui.gallery.pinned.utils

class ChildCloseCardLicenseMenuInfo(val isSupport: Boolean, val content: String?) : ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        // A null content adds 0, so (true, null) hashes to 31 * 1231 = 38161, using Boolean's
        // standard hash.
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildCloseCardLicenseMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildCloseCardLicenseMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
