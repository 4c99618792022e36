/*
 * Pairs an integer sceneId with its config kept as an unparsed string.
 */
package com.miui.gallery.cloud.control

import com.google.gson.annotations.SerializedName

data class MiCloudSceneConfig (
    @SerializedName("sceneId")
    val sceneId: Int,
    @SerializedName("sceneConfig")
    val sceneConfig: String
)
