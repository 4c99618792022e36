package com.miui.gallery.share.viewmodel

/**
 * The users that a lookup by account id or phone number found; Gson fills it from the server's JSON, so the property
 * name is its key.
 */
data class UserInfoResult(
    val list: List<UserInfoBean>?
)
