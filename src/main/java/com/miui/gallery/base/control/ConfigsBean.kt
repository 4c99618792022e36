/*
 * Gson reads the scene config list from the JSON key "config"; updateTime stays mutable.
 */
package com.miui.gallery.base.control

import com.google.gson.annotations.SerializedName

data class ConfigsBean(
    @SerializedName("config")
    val configs : List<MiCloudSceneConfig>,
    var updateTime: Long
)
