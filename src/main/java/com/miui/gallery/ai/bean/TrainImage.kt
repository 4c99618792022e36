package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

/** One photo of a training set (getModelImage): its hash, by which getImage fetches it. */
data class TrainImage(@SerializedName("hash") val hash: String)
