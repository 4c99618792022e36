/*
 * Holds this SDK's own name and integer version, and reads the installed AI service app's metadata
 * for its version name and code. Whether the service is supported depends only on that code
 * parsing to a value above -1.
 */
package com.xiaomi.taiyi.sdk.common

import android.content.Context
import com.xiaomi.taiyi.sdk.base.utils.AIUtils

/**
 * AI SDK 版本信息
 * [VERSION_CODES]定义版本号
 */
object AIVersion {

    /**
     * SDK名称
     */
    const val SDK_NAME = "1.0.2-7fafdb8-251029-SNAPSHOT01"

    /**
     * SDK版本号
     */
    const val SDK_INT = 102

    const val META_KEY_AI_SDK_NAME: String = "ai_sdk_name"
    const val META_KEY_AI_SDK_CODE: String = "ai_sdk_code"

    /**
     * 获取 AI SDK服务版本号
     * @return  -1默认不支持
     */
    @JvmStatic
    fun SERVICE_SDK_INT(context: Context): Int {
        // Missing metadata and text that is not an integer both give INVALID (-1). For example,
        // "1" gives 1, which equals OS_3_1_0.
        return AIUtils.getAppMetadata(context, "com.xiaomi.aiservice", META_KEY_AI_SDK_CODE)?.toIntOrNull() ?: VERSION_CODES.INVALID
    }

    /**
     * 获取 AI SDK服务版本名称
     * @return  空字符串默认不支持
     */
    @JvmStatic
    fun SERVICE_SDK_NAME(context: Context): String {
        return AIUtils.getAppMetadata(context, "com.xiaomi.aiservice", META_KEY_AI_SDK_NAME) ?: ""
    }

    /**
     * SDK对应的客户端版本
     */
    object VERSION_CODES {
        const val INVALID: Int = -1

        /**
         * OS 3.1.0
         */
        const val OS_3_1_0: Int = 1
    }

    /**
     * 端侧服务是否支持
     */
    @JvmStatic
    fun isServiceSupport(context: Context): Boolean {
        // A code of 0 or more counts as supported. A missing or unparsable code gives -1, so this
        // returns false.
        return SERVICE_SDK_INT(context) > VERSION_CODES.INVALID
    }
}
