/*
 * One scene entry; Gson fills sceneId and sceneConfig from the JSON keys of the same names.
 */
package com.miui.gallery.base.control

import com.google.gson.annotations.SerializedName

data class MiCloudSceneConfig (
    @SerializedName("sceneId")
    val sceneId: Int ,

    @SerializedName("sceneConfig")
    val sceneConfig: String)
