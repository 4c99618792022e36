/*
 * Gson mapping of upload metadata; the algorithm value is private, so callers can pass it but not
 * read it.
 */
package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

data class UploadMeta(
    @SerializedName("algorithm")
    private val algorithm: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("trainId")
    val trainId: String,
    @SerializedName("options")
    val options: Options
)
