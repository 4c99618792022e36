/*
 * Gson maps the maxTimes, availableTimes and content keys onto these fields, and content may be
 * null.
 */
package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

data class ImageCreateTimes(@SerializedName("maxTimes") val maxTimes:Int, @SerializedName("availableTimes") val availableTimes:Int, @SerializedName("content") val content:String?)
