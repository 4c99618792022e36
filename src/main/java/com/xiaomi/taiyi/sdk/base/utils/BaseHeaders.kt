/*
 * Holds identity data about the host app (package, version, metadata codes and signature hash) in
 * one shared instance that the first call to get fills in. Later calls return that same instance
 * without asking the package manager again.
 */
package com.xiaomi.taiyi.sdk.base.utils

import android.content.Context

class BaseHeaders {

    var appVersionCode: Long = 0
    var appPackage: String = ""
    var appVersionName: String = ""
    var appCode: String = ""
    var productCode: String = ""
    var appSignature: String = ""

    companion object {
        @Volatile
        @JvmField
        var initialized = false

        @JvmField
        var instance = BaseHeaders()

        fun get(context: Context): BaseHeaders {
            if (initialized) {
                return instance
            }
            val packageManager = context.packageManager
            val packageName = context.packageName
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            instance.appPackage = packageName
            instance.appVersionName = packageInfo.versionName ?: ""
            instance.appVersionCode = packageInfo.longVersionCode
            // Missing metadata keys and failed lookups both end up as empty strings.
            instance.appCode = AIUtils.getAppMetadata(context, "ai_app_code") ?: ""
            instance.productCode = AIUtils.getAppMetadata(context, "ai_product_code") ?: ""
            instance.appSignature = AIUtils.getAppSignature(context)
            // Set only after every field is filled, so if getPackageInfo throws, initialized stays
            // false and the next call tries again.
            initialized = true
            return instance
        }
    }

}
