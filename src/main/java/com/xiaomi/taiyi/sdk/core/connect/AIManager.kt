/*
 * Resolves an api to a live ServiceAbility, caches it per api, and reuses one RemoteLoader per
 * service id. loadSync checks the cache and queries the detail, then loads either remotely through
 * acquireLoader or through the reflective local loader, and stores any ability it gets. unbindSync
 * drops an api once its ability has no session left, and destroy2 tears down a service connection
 * once no other live api uses it. Per-api locks from lockManager serialize loads and unbinds of
 * one api, while different apis proceed in parallel.
 */
package com.xiaomi.taiyi.sdk.core.connect

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import com.xiaomi.taiyi.sdk.base.data.AIDetail
import com.xiaomi.taiyi.sdk.base.data.ServiceInfo
import com.xiaomi.taiyi.sdk.base.utils.AIUtils
import com.xiaomi.taiyi.sdk.base.utils.IDLockManager
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.base.utils.SingletonHolder
import com.xiaomi.taiyi.sdk.common.AICallback
import com.xiaomi.taiyi.sdk.common.ServiceConnector
import com.xiaomi.taiyi.sdk.core.AIQuery
import com.xiaomi.taiyi.sdk.core.RemoteLoader
import com.xiaomi.taiyi.sdk.core.ability.IAbilityLoader
import com.xiaomi.taiyi.sdk.core.ability.ServiceAbility
import com.xiaomi.taiyi.sdk.core.track.ProcTrack
import com.xiaomi.taiyi.sdk.transfer.core.IAICoreService
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

internal class AIManager(
    private val context: Context
) {
    // api维度锁：每个api下串行化, 不同api间并行
    private val lockManager = IDLockManager()

    /**
     * One worker thread means loadAsync work runs one task at a time, in submission order, on a
     * thread with this name.
     */
    private val executor = Executors.newSingleThreadExecutor {
        Thread(it, "Taiyi-Sdk-AIManager")
    }

    // 服务维度缓存 独占
    private val remoteLoaders = ConcurrentHashMap<String, RemoteLoader>() // service.id -> RemoteLoader

    // 服务维度缓存 共享(localloader只会有一个)
    private val localLoader by lazy {
        // Resolved once, on first access. A null result is kept too, so a missing plugin is not
        // looked up again for the life of this instance.
        IAbilityLoader.localLoader(context)
    }

    private val pendingLoads = ConcurrentHashMap<String, Boolean>() // api -> true
    // AI维度缓存
    private val abilityCache = ConcurrentHashMap<String, ServiceAbility>() // api -> ServiceAbility

    /**
     * Created on first use. destroy2 destroys its connection once the ability cache is empty.
     */
    private val connectorOfAICore by lazy {
        ServiceConnector(
            "com.xiaomi.aiservice.AI_CORE",
            ComponentName("com.xiaomi.aiservice", "com.xiaomi.aiservice.core.AICoreService"),
            4000L
        )
    }

    /**
     * Returns the ability and a code, where 0 means success. The per-api lock is held across the
     * query and the load, so concurrent callers for one api load once and later ones hit the
     * cache. The lock is released in a finally block on every exit.
     */
    fun loadSync(request: AIRequest): Pair<ServiceAbility?, Int> {
        val api = request.api
        if (api.isEmpty()) {
            SdkLog.w(TAG, "loadSync api is empty!")
            return Pair(null, 10400)
        }
        // 空串不参与互斥 锁粒度不能太大

        val lock = lockManager.addAndGet(api)
        lock.lock()
        try {
        // 读缓存
        val aliveAbility = getAliveCache(api)
        if (aliveAbility != null) {
            SdkLog.i(TAG, "loadSync $api from cache $aliveAbility")
            return Pair(aliveAbility, 0)
        }

        // 查询AI详情
        val detail = AIQuery.getAIDetail(context, request)
        if (detail == null) {
            SdkLog.e(TAG, "loadSync $api detail is null!")
            return Pair(null, 10425)
        }
        if (!detail.isSupport()) {
            SdkLog.e(TAG, "loadSync $detail not support!")
            return Pair(null, 10600)
        }
        if (!detail.isAvailable()) {
            SdkLog.e(TAG, "loadSync $detail not available!")
            return Pair(null, detail.code)
        }

        // The local path needs all four conditions: the request asks for local affinity, the
        // plugin loader exists, detectTSB passes, and the detail allows internal use or this
        // process is the named package. For example, affinity set but allowInternal false in
        // another package falls back to remote.
        val pair = if (!request.headers.isLocalAffinity) {
            // 优先远程
            loadSyncByRemote(request, detail)
        } else if (localLoader == null) {
            SdkLog.w(TAG, "loadSync $api localLoader is null")
            loadSyncByRemote(request, detail)
        } else if (!AIUtils.detectTSB(context)) {
            SdkLog.w(TAG, "loadSync $detail tsb detect failed!")
            loadSyncByRemote(request, detail)
        } else if (!detail.allowInternal && context.packageName != "com.xiaomi.aiservice") {
            SdkLog.w(TAG, "loadSync $detail not allowInternal!")
            loadSyncByRemote(request, detail)
        } else {
            loadSyncByLocal(request, detail)
        }
        // Only a non-null ability is cached, so a failed load leaves the cache as it was and just
        // returns its code.
        pair.first?.let {
            abilityCache[api] = it
        }
        return pair
        } finally {
            lock.unlock()
        }
    }

    /**
     * [函数目的]：复用/创建loader
     * [入参]：AI相关信息
     * [出参]：RemoteLoader及错误码
     * [实现]：根据service.id从缓存中复用, 不存在则新建
     */
    private fun acquireLoader(request: AIRequest, detail: AIDetail): Pair<RemoteLoader?, Int> {
        val service = detail.service
        if (service == null) {
            SdkLog.w(TAG, "acquireLoader $request service is null!")
            return Pair(null, 10401)
        }

        // Locking the map makes lookup and insert one step, so two threads that need the same
        // service id never create two RemoteLoaders.
        val loader = synchronized(remoteLoaders) {
            remoteLoaders[service.id] ?: RemoteLoader(service).also {
                SdkLog.i(TAG, "acquireLoader $request create new loader $it")
                remoteLoaders[service.id] = it
            }
        }
        return Pair(loader, 0)
    }

    fun loadSyncByRemote(request: AIRequest, detail: AIDetail): Pair<ServiceAbility?, Int> {
        val api = request.api
        val (loader, code) = acquireLoader(request, detail)

        if (loader == null) {
            SdkLog.w(TAG, "loadSyncByRemote $api acquireLoader failed! code $code")
            return Pair(null, code)
        }

        val response = loader.loadSync(context, request)
        // When there is no ability, the response code is passed back unchanged.
        val ability = response.getAbility() ?: return Pair(null, response.code)
        return Pair(ServiceAbility(ability, loader.service), response.code)
    }

    fun loadSyncByLocal(request: AIRequest, detail: AIDetail): Pair<ServiceAbility?, Int> {
        val api = request.api
        val loader = localLoader
        if (loader == null) {
            SdkLog.w(TAG, "loadSyncByLocal $api localLoader is null")
            return Pair(null, 10303)
        }

        ProcTrack.startLoad(request)
        // Only an explicit false for resource_unwrapped triggers preparation, and a missing result
        // or key counts as true. After prepare2, the detail is queried again, and a value that is
        // still false gives 11018.
        val aiDetail = if (detail.result?.getBoolean("resource_unwrapped", true) != false) {
            detail
        } else {
            prepare2(request)
            val newDetail = AIQuery.getAIDetail(context, request) ?: return Pair(null, 10401)
            if (newDetail.result?.getBoolean("resource_unwrapped", true) == false) {
                SdkLog.e(TAG, "loadSyncByLocal $api resource not unwrapped")
                return Pair(null, 11018)
            }
            newDetail
        }

        val response = loader.loadSync(request, aiDetail)
        ProcTrack.endLoad(request)
        val abilityProxy = response.getAbility() ?: return Pair(null, response.code)
        // Local abilities get their ServiceInfo from localService rather than from the detail.
        val serviceInfo = ServiceInfo.localService(context)
        return Pair(ServiceAbility(abilityProxy, serviceInfo), response.code)
    }

    fun loadAsync(api: String, request: AIRequest, callback: AICallback) {
        // Runs unbindSync on the single worker thread and passes its response to the callback on
        // that same thread.
        executor.execute {
            val response = unbindSync(api, request)
            callback.onResponse(response)
        }
    }

    fun unbindSync(api: String, request: AIRequest): AIResponse {
        // The cache is checked before the per-api lock is taken. A missing or dead entry gives
        // code 10507 without calling the ability.
        val ability = getBinderAliveCache(api)?.proxy
        if (ability == null) {
            val response = AIResponse.create(context, request)
            response.code = 10507
            return response
        }

        val lock = lockManager.addAndGet(api)
        lock.lock()
        val response: AIResponse = try {
            val status = ability.unbind(request.headers.clientId, request)
            // Once no session remains, the api leaves the cache, and an internal ability is also
            // destroyed by name through the local loader.
            if (!ability.hasSession()) {
                SdkLog.i(TAG, "unbindSync $api remove by session empty")
                abilityCache.remove(api)
                if (ability.isInternal()) {
                    localLoader?.destroySync(ability.name())
                }
            }

            val result = AIResponse.create(context, request)
            result.code = status
            result
        } catch (e: Throwable) {
            SdkLog.w(TAG, "unbindSync $api err. ${e.message}")
            val result = AIResponse.create(context, request)
            result.code = 10506
            result
        } finally {
            lock.unlock()
        }
        return response
    }

    private fun getAliveCache(api: String): ServiceAbility? {
        val ability = abilityCache[api] ?: return null
        val service = ability.service
        // A remote ability counts only while its loader's connector is connected, and a service id
        // with no loader counts as disconnected. Local ones skip that check but still need
        // isAlive.
        if (service.isLocal() ||
            (remoteLoaders[service.id]?.connector?.isConnected() ?: false)
        ) {
            if (ability.isAlive()) {
                return ability
            }
        }
        // Every failed check evicts the entry, so the next loadSync loads it again.
        SdkLog.w(TAG, "getAliveCache $api is dead, remove $ability from cache")
        abilityCache.remove(api)
        return null
    }

    // 用于unbind时, 单纯判断是否还存活
    private fun getBinderAliveCache(api: String): ServiceAbility? {
        val ability = abilityCache[api]
        if (ability != null) {
            val service = ability.service
            // Follows getAliveCache but relies only on isBinderAlive, skipping the proxy's own
            // isAlive call.
            if (service.isLocal() || remoteLoaders[service.id]?.connector?.isConnected() == true) {
                if (ability.isBinderAlive()) {
                    return ability
                }
            }
        }
        SdkLog.i(TAG, "getBinderAliveCache $api is dead, remove $ability from cache")
        abilityCache.remove(api)
        return null
    }

    fun prepare2(request: AIRequest) {
        val bundle = Bundle().apply {
            putParcelable("request", request)
        }
        // If the connector gives no binder, preparation is skipped without error, and the re-query
        // in loadSyncByLocal decides the outcome.
        val pair = connectorOfAICore.connect(context, bundle)
        val iBinder = pair.first ?: return
        val response = IAICoreService.Stub.asInterface(iBinder).prepare(request)
        SdkLog.i(TAG, "prepare ${response.code}")
    }

    fun destroy2(serviceId: String, api: String) {
        // 检查当前服务维度的是否仍有api存在使用
        val filteredMap = abilityCache.filter { (_, ability) ->
            ability.service.id == serviceId
        }
        val apis = filteredMap.keys
        runCatching {
            // 任意一个存在则不销毁
            val findAliveApi = filteredMap.values.find {
                // Another api that is still alive on the same service keeps the connection. For
                // example, with apis A and B on one service, destroying for A while B is alive
                // returns early.
                it.isAlive() && it.proxy.api() != api
            }
            if (findAliveApi != null) {
                return@runCatching
            }

            SdkLog.i(TAG, "destroy $serviceId by $api for $apis")
            // 先移除服务粒度缓存
            remoteLoaders[serviceId]?.connector?.destroy()
            // 再移除由该服务加载的ai
            for (aapi in apis) {
                abilityCache.remove(aapi)
            }
        }.onFailure {
            SdkLog.w(TAG, "destroy $serviceId by $api err. ${it.message}")
        }

        // The shared AI core connection closes only when no ability at all remains cached.
        if (abilityCache.isEmpty()) {
            connectorOfAICore.destroy()
        }
    }

    /**
     * Instances come from SingletonHolder, which builds them with the Context constructor.
     */
    companion object : SingletonHolder<AIManager, Context>({ AIManager(it) }) {
        private const val TAG = "AIManager"
    }
}
