/*
 * Gson maps a delete response's result, retriable, code, description and ts keys onto these
 * fields.
 */
package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

/**
 * Only code can be read from outside the class; the other fields are private.
 */
data class DeleteImage(@SerializedName("result")private val result:String="",@SerializedName("retriable")private val retriable:Boolean=false, @SerializedName("code") val code:Int, @SerializedName("description")private val description:String="", @SerializedName("ts")private val ts:Long=0L)
