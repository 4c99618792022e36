package com.xiaomi.taiyi.sdk.core

import android.content.Context
import com.xiaomi.taiyi.sdk.base.data.ServiceInfo
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.core.connect.AIManager
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

/**
 * Base of every AI the app uses (segment, face cluster...): builds requests for its api, loads
 * the AI through the AI manager on first use and runs the request on it. Calls block while the
 * service binds, so they run off the main thread.
 */
abstract class AIAbility(context: Context, private val api: String) {
    protected val TAG: String = "AIAbility-$api"

    private val context: Context = context.applicationContext ?: context

    private val manager: AIManager
        get() = AIManager.getInstance(context)

    private var settings: AISettings? = null

    // The service that loaded the AI, kept so that destroy can release it.
    @Volatile
    private var service: ServiceInfo? = null

    /** The api level of this AI's interface, sent in every request. */
    abstract fun apiLevel(): Int

    fun initSettings(settings: AISettings) {
        this.settings = settings
    }

    /** Whether the AI service offers this api here; asks the service. */
    val isSupport: Boolean
        get() = AIQuery.getAIDetail(context, createRequest())?.isSupport() ?: false

    fun createRequest(): AIRequest {
        val request = AIRequest.createAbilityRequest(context, api)
        request.headers.apiLevel = apiLevel()
        settings?.let {
            it.clientId?.let { id -> request.headers.clientId = id }
            request.headers.isLocalAffinity = it.localAffinity
            request.body.setShareMemoryState(it.shareMemory)
            it.extras?.let { extras -> request.body.putAll(extras) }
        }
        return request
    }

    /**
     * Loads the AI (or takes it from the manager's cache) and runs the request on it; a failed
     * load answers its code, a failed call 10506.
     */
    fun execute(request: AIRequest): AIResponse {
        val (ability, code) = manager.loadSync(request)
        if (ability == null) {
            SdkLog.w(TAG, "execute ${request.headers.method} load failed. code $code")
            return AIResponse.create(context, request).apply { this.code = code }
        }
        service = ability.service
        return try {
            ability.proxy.execute(request) ?: AIResponse.create(context, request).apply { this.code = 10506 }
        } catch (e: Exception) {
            SdkLog.e(TAG, "execute ${request.headers.method} err. ${e.message}")
            AIResponse.create(context, request).apply { this.code = 10506 }
        }
    }

    /** Ends this client's session on the manager's thread; the AI stays loadable. */
    fun stopAsync() {
        manager.loadAsync(api, createRequest()) { response ->
            SdkLog.i(TAG, "stop $api code ${response.code}")
        }
    }

    /** Ends the session and releases the service connection once no other AI of it is alive. */
    fun destroy() {
        val response = manager.unbindSync(api, createRequest())
        SdkLog.i(TAG, "destroy $api code ${response.code}")
        service?.let { manager.destroy2(it.id, api) }
        service = null
    }
}
