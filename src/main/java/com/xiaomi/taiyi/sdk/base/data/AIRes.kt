package com.xiaomi.taiyi.sdk.base.data

/**
 * A resource that an AI config names (its plugin, a model or a library); AIConfig.getRes finds
 * one by id. Filled by Gson from the config JSON.
 */
open class AIRes {
    var id: String = ""
    var version: Long = 0
}

/** The plugin apk that holds an AI's code. */
class AIPlugin : AIRes()

/** A native library that an AI loads. */
class AILibrary : AIRes()

/** A model file that an AI loads. */
class AIModel : AIRes()
