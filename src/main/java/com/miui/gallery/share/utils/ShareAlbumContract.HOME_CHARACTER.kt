package com.miui.gallery.share.utils

/**
 * Roles of a member in a home
 */
enum class HOME_CHARACTER(val type: String) {
    /**
     * type holds each role's string, which is the constant name without its TYPE_ prefix.
     */
    TYPE_HOME_OWNER("HomeOwner"),
    TYPE_HOME_MANAGER("HomeManager"),
    TYPE_HOME_MEMBER("HomeMember")
}
