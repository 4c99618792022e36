/*
 * Holds the pinned menu entry's two flags, isSupport and hansPinned. Equality, hashing and
 * printing all cover both flags.
 */
package com.miui.gallery.pinned.utils

class ChildPinnedMenuInfo(val isSupport: Boolean, val hansPinned: Boolean): ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        // Example: (true, false) gives 31 * 1231 + 1237 = 39398, while (false, true) gives 31 *
        // 1237 + 1231 = 39578.
        result = 31 * result + hansPinned.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildPinnedMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (hansPinned != other.hansPinned) return false

        return true
    }

    override fun toString(): String {
        return "ChildPinnedMenuInfo(isSupport=$isSupport, hansPinned=$hansPinned)"
    }
}
