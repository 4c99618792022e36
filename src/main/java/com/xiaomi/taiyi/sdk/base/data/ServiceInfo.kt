/*
 * Carries a service's id, name, action and package, together with the message headers tied to it.
 * localService builds the entry for the calling app itself, with headers made from its own
 * context. parse rebuilds an entry from a response body and keeps that response's headers. fill
 * writes the four fields into a body under the same service_* keys that parse reads, so the two
 * stay paired.
 */
package com.xiaomi.taiyi.sdk.base.data

import android.content.Context
import com.xiaomi.taiyi.sdk.transfer.data.AIBody
import com.xiaomi.taiyi.sdk.transfer.data.AIHeaders
import com.xiaomi.taiyi.sdk.transfer.data.AIPackage
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

/**
 * 服务信息
 */
data class ServiceInfo(
    val id: String,
    val name: String,
    val action: String,
    val packageName: String
) {
    // 报文头信息
    var pack = AIHeaders()

    // 本地服务
    fun isLocal() = id == LOCAL_SERVICE_ID && name == LOCAL_SERVICE_NAME

    // 将服务信息填充到报文体
    fun fill(body: AIBody) {
        body.putString("service_id", id)
        body.putString("service_name", name)
        body.putString("service_action", action)
        body.putString("service_package", packageName)
    }

    companion object {

        const val LOCAL_SERVICE_ID = "localAbility"
        const val LOCAL_SERVICE_NAME = "com.xiaomi.taiyi.local.ability"
        const val LOCAL_SERVICE_ACTION = "com.xiaomi.taiyi.LOCAL_ABILITY"

        // 本地服务信息
        @JvmStatic
        fun localService(context: Context): ServiceInfo {
            val packageName = context.packageName
            return ServiceInfo(
                LOCAL_SERVICE_ID,
                LOCAL_SERVICE_NAME,
                LOCAL_SERVICE_ACTION,
                packageName
            ).apply {
                pack = AIHeaders(context) // 使用本地上下文构造报文头
            }
        }

        // 从响应包中提取服务信息
        @JvmStatic
        fun parse(response: AIResponse): ServiceInfo? {
            val body: AIPackage = response.body
            // 提取服务信息
            val sid = body.getString("service_id", "") ?: ""
            // Id, name and action are each required; if any one is missing or empty, parse returns
            // null instead of a partial entry.
            if (sid.isEmpty()) return null
            val name = body.getString("service_name", "") ?: ""
            if (name.isEmpty()) return null
            val action = body.getString("service_action", "") ?: ""
            if (action.isEmpty()) return null
            var pkg = body.getString("service_package", "") ?: ""
            // Only the package has a fallback, the package name in the response headers; for
            // example, a body without service_package still yields an entry when the headers name
            // the sender, and null is returned only when both are empty.
            if (pkg.isEmpty()) {
                pkg = response.headers.packageName
            }
            if (pkg.isEmpty()) return null
            // 返回服务信息
            return ServiceInfo(sid, name, action, pkg).apply {
                pack = response.headers // 保存响应报文头
            }
        }
    }
}
