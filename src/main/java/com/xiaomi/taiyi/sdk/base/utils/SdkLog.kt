package com.xiaomi.taiyi.sdk.base.utils

import android.util.Log

/**
 * The SDK's log: every line goes to the platform log under "TaiyiSdk-" plus the caller's tag.
 */
object SdkLog {
    private const val PREFIX = "TaiyiSdk-"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(PREFIX + tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(PREFIX + tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(PREFIX + tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(PREFIX + tag, msg)
    }

    /**
     * An error line whose file paths are masked: each absolute path keeps only its file name.
     */
    @JvmStatic
    fun eMask(tag: String, msg: String) {
        Log.e(PREFIX + tag, PATH.replace(msg) { "***/" + it.groupValues[1] })
    }

    private val PATH = Regex("(?:/[^/\\s]+)*/([^/\\s]+)")
}
