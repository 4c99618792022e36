package com.xiaomi.taiyi.sdk.core

import android.content.ComponentName
import android.content.Context
import com.xiaomi.taiyi.sdk.base.data.ServiceInfo
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.common.ServiceConnector
import com.xiaomi.taiyi.sdk.core.track.ProcTrack
import com.xiaomi.taiyi.sdk.transfer.core.IAICoreService
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

/**
 * Loads AIs from one remote service (the one an AI's detail names): binds it through its own
 * connector and asks it to load the request's AI; the response carries the AI's binder.
 */
class RemoteLoader(val service: ServiceInfo) {

    val connector = ServiceConnector(
        service.action,
        ComponentName(service.packageName, service.name),
        4000L
    )

    /**
     * A failed bind answers the connector's code; a failed call answers 10506.
     */
    fun loadSync(context: Context, request: AIRequest): AIResponse {
        ProcTrack.startBind(request)
        val (binder, code) = connector.connect(context, null)
        ProcTrack.endBind(request)
        if (binder == null) {
            SdkLog.e(TAG, "loadSync ${request.api} bind ${service.id} failed. code $code")
            return AIResponse.create(context, request).apply { this.code = code }
        }
        return try {
            IAICoreService.Stub.asInterface(binder).load(request)
                ?: AIResponse.create(context, request).apply { this.code = 10506 }
        } catch (e: Exception) {
            SdkLog.e(TAG, "loadSync ${request.api} err. ${e.message}")
            AIResponse.create(context, request).apply { this.code = 10506 }
        }
    }

    override fun toString(): String {
        return "RemoteLoader(${service.id})"
    }

    companion object {
        private const val TAG = "RemoteLoader"
    }
}
