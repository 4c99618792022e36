/*
 * Holds one looked-up user: avatar URLs, icon, nickname, ids and timestamp fields.
 */
package com.miui.gallery.share.viewmodel

data class UserInfoBean(
    val avatarUrl: AvatarUrl,
    val create_time: Long,
    val flag: Int,
    val icon: String,
    val infoupdate_time: Long,
    val nickname: String,
    val userId: String,
    val userName: String
)
