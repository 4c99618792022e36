/*
 * Groups one avatar image URL per size, plus the original image.
 */
package com.miui.gallery.share.viewmodel

data class AvatarUrl(
    val size_120: String,
    val size_320: String,
    val size_75: String,
    val size_90: String,
    val size_orig: String
)
