/*
 * Gson mapping of a training status response: status is required, the other fields may be null,
 * and progress, retry and modelId are private to the class.
 */
package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

data class TrainState(
    @SerializedName("status")
    val status: Int,
    @SerializedName("queueCount")
    val queueCount: Int?,
    @SerializedName("progress")
    private val progress: Int?,
    @SerializedName("retry")
    private val retry: Int?,
    @SerializedName("remainedTime")
    val remainedTime: Int?,
    @SerializedName("modelId")
    private val modelId: String?
)
