/*
 * Helpers that read package data and device paths: metadata lookup, a hex SHA-256 of the app's
 * signing certificate, and where the TSB directory lives. detectTSB checks that directory once and
 * caches the answer in tsbCheckResult, so later calls skip the file system. Failures are logged
 * and turned into null, an empty string or false rather than thrown.
 */
package com.xiaomi.taiyi.sdk.base.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Process
import java.io.File
import java.security.MessageDigest

object AIUtils {
    /**
     * Null until detectTSB first runs; after that it holds the cached answer, including false when
     * the check threw. Setting it back to null makes the next call check again.
     */
    @JvmField
    var tsbCheckResult: Boolean? = null

    // 判断TSB目录是否存在，结果会被缓存
    @JvmStatic
    fun detectTSB(context: Context): Boolean {
        if (tsbCheckResult != null) {
            return tsbCheckResult!!
        }
        var result = false
        try {
            val dir = File(getTSBDir(context))
            result = dir.exists()
        } catch (e: Exception) {
            SdkLog.e("AIUtils", "detectTSB failed. ${e.message}")
        }
        tsbCheckResult = result
        return result
    }

    /**
     * 获取元数据
     * @param context: 当前APP上下文
     * @param packageName: 需要获取元数据应用的包名
     * @param key key: 获取元数据的KEY值
     */
    @JvmStatic
    fun getAppMetadata(context: Context, packageName: String, key: String): String? {
        // A package without the key yields an empty string, while a failed lookup, such as an
        // unknown package or absent metadata, yields null.
        return try {
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
            (appInfo.metaData[key] ?: "").toString()
        } catch (e: Exception) {
            SdkLog.w("AIUtils", "getMetadata failed: $packageName -> $key. ${e.message}")
            null
        }
    }

    // 获取应用签名的SHA-256摘要
    @JvmStatic
    fun getAppSignature(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNING_CERTIFICATES
            )
            val signingInfo = packageInfo.signingInfo ?: return ""
            // With several signers the current signers are used, otherwise the certificate
            // history; in both cases only the first entry is hashed, giving 64 lowercase hex
            // characters.
            val signature = if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
            if (!signature.isNullOrEmpty() && signature.first() != null) {
                MessageDigest.getInstance("SHA-256")
                    .digest(signature.first().toByteArray()).joinToString("") {
                        "%02x".format(it)
                    }
            } else ""
        } catch (e: Exception) {
            SdkLog.w("AIUtils", "getAppSignature failed. ${e.message}")
            ""
        }
    }

    // 获取TSB目录
    @JvmStatic
    fun getTSBDir(context: Context): String {
        val deviceContext = if (context.isDeviceProtectedStorage) {
            context
        } else {
            context.createDeviceProtectedStorageContext()
        }
        // The service package uses its own device-protected data directory; any other app builds
        // the path to that package's directory for the current user.
        return if (context.packageName == "com.xiaomi.aiservice") {
            "${deviceContext.dataDir.absolutePath}/taiyi"
        } else {
            // The Android user id is the uid divided by 100000; for example, uid 1010123 gives
            // user 10.
            val user = Process.myUid() / 100000
            "/data/user_de/${user}/com.xiaomi.aiservice/taiyi"
        }
    }

    // 获取元数据
    @JvmStatic
    fun getAppMetadata(context: Context, key: String): String? {
        return getAppMetadata(context, context.packageName, key)
    }
}
