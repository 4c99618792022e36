/*
 * Describes a resource by id, version, path and type. fromJson builds it and also keeps the raw
 * JSON text and a parsed JSONObject, so that plugin-only fields can be read later. getApkPath and
 * getLibDir read from that object only when type is PLUGIN and return null for every other type.
 */
package com.xiaomi.taiyi.sdk.base.data

import com.google.gson.reflect.TypeToken
import com.xiaomi.taiyi.sdk.base.utils.JsonUtil
import java.lang.reflect.Type
import org.json.JSONObject

data class AIResource(
    var id: String,
    var version: Long,
    var path: String,
    var type: String
) {
    private var jsonObject = JSONObject()

    var jsonSource = ""

    /**
     * Joins id and version with a colon, the same shape as the static identifier; for example id
     * "asr" with version 3 gives "asr:3".
     */
    fun identifier() = id + ":" + version

    fun getApkPath(): String? {
        if (type == "PLUGIN") {
            return jsonObject.optString("apkPath")
        }
        return null
    }

    fun getLibDir(): String? {
        if (type == "PLUGIN") {
            return jsonObject.optString("libDir")
        }
        return null
    }

    companion object {
        @JvmStatic
        fun identifier(id: String, version: Long): String {
            return id + ":" + version
        }

        @JvmStatic
        fun fromJson(json: String): AIResource? {
            val type: Type = object : TypeToken<AIResource?>() {}.type
            val resource: AIResource? = JsonUtil.fromJson(json, type)
            if (resource != null) {
                resource.jsonSource = json
                // An instance made with the constructor keeps an empty JSONObject, so optString on
                // it returns an empty string for plugin paths.
                resource.jsonObject = JSONObject(json)
                return resource
            }
            return null
        }
    }
}
