/*
 * Describes one AI capability parsed from JSON: its type, API, versioned name, plugin, libraries
 * and models. parse takes the JSON from a response body, and fromJson deserializes it with Gson
 * through JsonUtil. fromJson then keeps the raw text in jsonSource, so getParams can reread the
 * "params" object and the original JSON can be sent on unchanged.
 */
package com.xiaomi.taiyi.sdk.base.data

import com.google.gson.reflect.TypeToken
import com.xiaomi.taiyi.sdk.base.utils.JsonUtil
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse
import org.json.JSONObject

internal open class AIConfig {

    var type = 0
    var code: String = ""
    var name: String = ""
    var api: String = ""
    var version: Long = 0
    var isLLM = false
    var plugin : AIPlugin? = null
    var filter: List<String> = ArrayList()
    var libraries: List<AILibrary> = ArrayList()
    var models: List<AIModel> = ArrayList()
    var disabled = false
    var parent: String? = null

    /**
     * Filled by fromJson after deserialization rather than from a JSON field. getParams parses it
     * again on every call.
     */
    var jsonSource: String = ""


    fun getParams(): JSONObject? {
        val json = JSONObject(jsonSource)
        // A missing "params" object yields a new empty JSONObject, so callers get an object even
        // though the type is nullable.
        return json.optJSONObject("params") ?: JSONObject()
    }

    /**
     * Lookup order is plugin, then models, then libraries, and the first match wins. An id shared
     * across them therefore resolves to the plugin or the model.
     */
    fun getRes(resId: String): AIRes? {
        if (plugin?.id == resId) return plugin
        models.firstOrNull{it.id == resId}?.also{  return it  }
        return libraries.firstOrNull{it.id == resId}
    }

    /**
     * For name "seg" and version 3 this gives "seg:3". match compares these strings, so configs
     * with different api or type still match when name and version agree.
     */
    fun identifier(): String {
        return "${name}:${version}"
    }

    fun isAtom(): Boolean {
        // True only when a plugin exists and its id is non-empty.
        return !plugin?.id.isNullOrEmpty()
    }

    fun isFilter(): Boolean {
        return filter.isNotEmpty()
    }

    fun match(other: AIConfig?): Boolean {
        return identifier() == other?.identifier()
    }

    override fun toString(): String {
        return "AI($api, $name, $version, $disabled)"
    }

    companion object {
        private const val TAG = "AIConfig"
        const val TYPE_LOCAL = 0
        const val TYPE_CLOUD = 1
        const val TYPE_MIXED = 2
        const val TYPE_UNKNOWN = -1

        @JvmStatic
        fun parse(api: String, response: AIResponse): AIConfig? {
            val json = response.body.getString("ai_config_json", "")
            // Missing or empty JSON is logged and returns null before Gson is called.
            if (json.isNullOrEmpty()) {
                SdkLog.e(TAG, "parse $api empty!")
                return null
            }
            return fromJson(json)
        }

        @JvmStatic
        fun fromJson(json: String): AIConfig? {
            val type = object : TypeToken<AIConfig>() {}.type
            val config = JsonUtil.fromJson<AIConfig>(json, type)
            config?.jsonSource = json
            return config
        }
    }
}
