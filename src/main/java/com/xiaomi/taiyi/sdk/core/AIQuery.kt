package com.xiaomi.taiyi.sdk.core

import android.content.ComponentName
import android.content.Context
import android.os.RemoteException
import com.xiaomi.taiyi.sdk.base.data.AIDetail
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.common.ServiceConnector
import com.xiaomi.taiyi.sdk.transfer.core.IAICoreService
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest

/**
 * Asks the AI service for an AI's detail: its configs, resources, availability and the service
 * that runs it. Each query binds the service, asks and unbinds; it blocks the calling thread while
 * the service binds, so it must not run on the main thread.
 */
internal object AIQuery {
    private const val TAG = "AIQuery"

    /**
     * Null when the service cannot be reached or the query fails; otherwise the parsed detail,
     * whose code is the service's answer.
     */
    @JvmStatic
    fun getAIDetail(context: Context, request: AIRequest): AIDetail? {
        val connector = ServiceConnector(
            "com.xiaomi.aiservice.AI_CORE",
            ComponentName("com.xiaomi.aiservice", "com.xiaomi.aiservice.core.AICoreService"),
            4000L
        )
        val (binder, code) = connector.connect(context, null)
        if (binder == null) {
            SdkLog.e(TAG, "getAIDetail ${request.api} connect failed. code $code")
            connector.destroy()
            return null
        }
        return try {
            val response = IAICoreService.Stub.asInterface(binder).query(request)
            if (response == null) null else AIDetail.parse(request.api, response)
        } catch (e: RemoteException) {
            SdkLog.e(TAG, "getAIDetail ${request.api} err. ${e.message}")
            null
        } finally {
            connector.destroy()
        }
    }
}
