/*
 * Holds what is known about one API after a query: all configs keyed by name, resources keyed by
 * id, the raw response body and code, and service info. parse builds it from a response and picks
 * as primary the config whose api equals the requested one. fill writes configs, resources, code
 * and flags back under the same keys parse reads, so a detail can be passed on. Download, size and
 * availability answers are read from the stored body, and isLLM and type remember their first
 * answer in private fields.
 */
package com.xiaomi.taiyi.sdk.base.data

import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.transfer.data.AIBody
import com.xiaomi.taiyi.sdk.transfer.data.AIPackage
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

internal class AIDetail(val api: String) {

    var name: String? = null
    /**
     * Keyed by AIConfig.name; when parsing, a later config with the same name replaces the earlier
     * one.
     */
    var configs: HashMap<String, AIConfig> = HashMap()
    var resources: HashMap<String, AIResource> = HashMap()
    var allowInternal = false
    var code = 0
    var result: AIPackage? = null
    var config: AIConfig? = null
    var service: ServiceInfo? = null
    /**
     * Both hold the first computed answer, with null meaning not yet computed. Once set, calls
     * return it without reading configs again.
     */
    private var isLLMInner: Boolean? = null
    private var typeInner: Int? = null

    fun needDownload(): Boolean {
        // downloadType returns 0 for an unsupported API, so no download is reported even if the
        // body says otherwise.
        return downloadType() != 0
    }

    fun downloadSize(): Long {
        return result?.getLong("download_size", 0) ?: 0
    }

    fun downloadType(): Int {
        return if (!isSupport()) 0 else result?.getInt("download_type", 0) ?: 0
    }

    fun totalSize(): Long {
        return result?.getLong("total_size", 0) ?: 0
    }

    fun localSize(): Long {
        return result?.getLong("local_size", 0) ?: 0
    }

    fun isLLM(): Boolean {
        isLLMInner?.also {
            return it
        }
        // One config flagged isLLM is enough to make the whole detail count as LLM.
        for (i in configs.values) {
            if (i.isLLM) {
                isLLMInner = true
                return true
            }
        }
        isLLMInner = false
        return false
    }

    fun type(): Int {
        typeInner?.also {
            return it
        }
        // Types 0, 1, 0 give local 2 and cloud 1, so the result is MIXED. A config with any other
        // type counts as neither, so one config of type 5 also gives MIXED.
        val size = configs.size
        if (size == 0) {
            typeInner = AIConfig.TYPE_UNKNOWN
            return AIConfig.TYPE_UNKNOWN
        }
        var local = 0
        var cloud = 0
        configs.values.forEach {
            if (it.type == AIConfig.TYPE_LOCAL) {
                local += 1
            } else if (it.type == AIConfig.TYPE_CLOUD) {
                cloud += 1
            }
        }
        // an all-local result is not cached
        if (local == size) {
            return AIConfig.TYPE_LOCAL
        }
        if (cloud == size) {
            typeInner = AIConfig.TYPE_CLOUD
            return AIConfig.TYPE_CLOUD
        }
        typeInner = AIConfig.TYPE_MIXED
        return AIConfig.TYPE_MIXED
    }

    fun isSupport(): Boolean {
        // Supported only when a primary config was found and it is not disabled.
        return config != null && !(config?.disabled ?: true)
    }

    fun isAvailable(): Boolean {
        // An explicit "ai_available" in the body overrides everything. Otherwise the API must be
        // supported and the response code must be 0.
        if (result != null && result?.hasKey("ai_available") == true) {
            return result?.getBoolean("ai_available", false) ?: false
        }
        return isSupport() && code == 0
    }


    override fun toString(): String {
        return "AIDetail($api, $name, $configs, $allowInternal, $code)"
    }

    companion object {

        private const val TAG = "AIDetail"

        @JvmStatic
        fun parse(api: String, response: AIResponse): AIDetail {
            val config = AIDetail(api)
            val body = response.body
            val configs = HashMap<String, AIConfig>()
            val resources = HashMap<String, AIResource>()
            var name: String? = null

            // Missing lists come back as empty lists, so only the logging differs between missing
            // and empty.
            val jsonList = body.getStringArrayList("ai_config_json_list", ArrayList())
            val resJsonList = body.getStringArrayList("ai_resource_json_list", ArrayList())

             if (!jsonList.isNullOrEmpty()) {
                jsonList.forEach {
                    it.also {
                        AIConfig.fromJson(it)?.apply {
                            configs[this.name] = this
                            if (this.api == api) {
                                // The loop does not stop at the first match, so the last config
                                // whose api equals the requested one becomes the primary name.
                                name = this.name
                            }
                        }
                    }
                }
            } else {
                SdkLog.e(TAG, "parse $api configs empty!")
            }

            // When nothing matched, name and config stay null. The detail is still returned, and
            // isSupport then reports false.
            if (name.isNullOrEmpty()) {
                SdkLog.e(TAG, "parse $api not found name!")
            } else {
                config.name = name
                config.config = configs[name]
            }

            if (config.config == null) {
                SdkLog.e(TAG, "parse $api no config for $name")
            }

            if (!resJsonList.isNullOrEmpty()) {
                resJsonList.forEach {
                    it.also {
                        AIResource.fromJson(it)?.apply {
                            // Resources are keyed by id, and a duplicate id keeps the later
                            // resource.
                            resources[id] = this
                        }
                    }
                }
            } else {
                SdkLog.w(TAG, "parse $api resources empty!")
            }

            // The whole body is kept so the size, download and availability getters can read its
            // keys later.
            config.result = body
            config.code = response.code
            config.configs = configs
            config.resources = resources
            config.allowInternal = body.getBoolean("allow_internal", false)
            config.service = ServiceInfo.parse(response)
            SdkLog.d(TAG, "parse $api. $config")
            return config
        }
    }

    /**
     * Only the raw jsonSource strings are written, not name or config. A later parse on the
     * receiving side derives the primary config again from its api.
     */
    fun fill(body: AIBody) {
        val configJsonList = ArrayList<String?>()
        configs.values.forEach { config ->
            configJsonList.add(config.jsonSource)
        }
        body.putStringArrayList("ai_config_json_list", configJsonList)

        val resourceJsonList = ArrayList<String?>()
        resources.values.forEach {
            resourceJsonList.add(it.jsonSource)
        }
        body.putStringArrayList("ai_resource_json_list", resourceJsonList)
        body.errorCode = code
        body.putBoolean("allow_internal", allowInternal)

        service?.also {
            it.fill(body)
        }
    }

    /**
     * The primary config is checked first. After that, any config with the same api is returned,
     * and HashMap order decides between several.
     */
    fun findByApi(findApi: String): AIConfig? {
        if (findApi == api) {
            return config
        }

        configs.values.forEach {
            if (it.api == findApi) {
                return it
            }
        }
        return null
    }

    /**
     * The own name maps to the primary config; any other name is looked up directly as a key in
     * configs.
     */
    fun findByName(findName: String): AIConfig? {
        if (findName == this.name) {
            return config
        }

        return configs.get(findName)
    }
}
