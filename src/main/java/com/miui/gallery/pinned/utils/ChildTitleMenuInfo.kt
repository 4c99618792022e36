/*
 * Value holder for a title menu entry: a support flag and optional text, compared and hashed over
 * both fields.
 */
package com.miui.gallery.pinned.utils

/**
 * content defaults to null, so ChildTitleMenuInfo(true) equals ChildTitleMenuInfo(true, null).
 */
class ChildTitleMenuInfo(val isSupport: Boolean, val content: String? = null) : ChildMenuInterface {
    override fun hashCode(): Int {
        var result = isSupport.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChildTitleMenuInfo) return false

        if (isSupport != other.isSupport) return false
        if (content != other.content) return false

        return true
    }

    override fun toString(): String {
        return "ChildTitleMenuInfo(isSupport=$isSupport, content=$content)"
    }
}
