package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

/** The upload options that uploadMetaV2 hands out: the IV of the AES-GCM key that the blocks are coded with. */
data class Options(@SerializedName("iv") val iv: String)
