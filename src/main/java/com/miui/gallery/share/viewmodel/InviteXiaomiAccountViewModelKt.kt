/*
 * Adds a getter, seen from Java as getAvatarUrl, returning the first non-null of size_120,
 * size_320, size_90 and size_orig, else an empty string; size_75 is never consulted.
 */
@file:JvmName("InviteXiaomiAccountViewModelKt")

package com.miui.gallery.share.viewmodel

val UserInfoBean.avatarUrl_verp: String
    @JvmName("getAvatarUrl")
    get() = if (avatarUrl.size_120 != null) {
                avatarUrl.size_120 }
            else if (avatarUrl.size_320 != null) { avatarUrl.size_320 } else if (avatarUrl.size_90
            != null) { avatarUrl.size_90 }
            else if (avatarUrl.size_orig != null){ avatarUrl.size_orig } else {""}
