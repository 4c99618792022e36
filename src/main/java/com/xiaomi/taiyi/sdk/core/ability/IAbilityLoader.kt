/*
 * Defines a loader that turns a request and its detail into a response synchronously and destroys
 * a loaded ability by name. The companion builds the class named in localLoader by reflection, and
 * it returns null instead of throwing when that fails.
 */
package com.xiaomi.taiyi.sdk.core.ability

import android.content.Context
import com.xiaomi.taiyi.sdk.base.data.AIDetail
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.transfer.data.AIPackage
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

internal interface IAbilityLoader {
    fun loadSync(request: AIRequest, detail: AIDetail): AIResponse

    fun destroySync(name: String)

    companion object {
        // 通过反射加载本地插件中的LocalAbilityLoader
        @JvmStatic
        fun localLoader(context: Context): IAbilityLoader? {
            val loader = AIPackage::class.java.classLoader
            if (loader == null) {
                SdkLog.e("IAbilityLoader", "localLoader classloader is null")
                return null
            }
            // A failure to find the class, find a public constructor that takes a Context, or run
            // that constructor is logged and gives null. An instance that is not an IAbilityLoader
            // also gives null through the safe cast.
            return try {
                val clz = loader.loadClass("com.xiaomi.taiyi.plugin.local.LocalAbilityLoader")
                val constructor = clz.getConstructor(Context::class.java)
                constructor.isAccessible = true
                constructor.newInstance(context) as? IAbilityLoader
            } catch (e: Exception) {
                SdkLog.e("IAbilityLoader", "localLoader exception: ${e.message}")
                null
            }
        }
    }
}
