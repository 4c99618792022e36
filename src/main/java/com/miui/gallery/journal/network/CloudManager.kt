/*
 * Asks a remote config endpoint whether the journal feature is online for this app, and returns
 * true whenever the answer cannot be read. The constructor builds one OkHttp client, reads the app
 * version fields and fetches an account cookie. getCloudData then sends a blocking GET with
 * version and device headers. AuthInterceptor attaches mCookie to every request, and on a 401 it
 * refreshes the cookie and retries once. The cookie field is shared by the constructor and the
 * interceptor, and either may overwrite it.
 */
package com.miui.gallery.journal.network

import android.text.TextUtils
import android.util.Log
import ch.qos.logback.core.android.AndroidContextUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.util.BuildUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import miui.os.Build
import okhttp3.ConnectionPool
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 从云控读取日签功能的开关状态
 */
class CloudManager {

    companion object {
        private const val TAG = "CloudManager"
    }

    val mAcceptLanguage = "zh_CN"
    var mVersionName: String? = null
    var mVersionCode: String? = null
    var mCookie: String? = null
    var mClient: OkHttpClient? = null

    init {
        // Each timeout is 50 seconds, and the pool keeps up to 32 idle connections alive for 5
        // minutes.
        mClient = OkHttpClient.Builder()
            .readTimeout(50, TimeUnit.SECONDS)//设置读取超时时间
            .connectTimeout(50, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(50, TimeUnit.SECONDS)//设置写的超时时间
            .retryOnConnectionFailure(true)//是否重连
            .connectionPool(ConnectionPool(32, 5, TimeUnit.MINUTES))
            .addInterceptor(AuthInterceptor())
            .build()

        mVersionName = AndroidContextUtil().versionName
        mVersionCode = AndroidContextUtil().versionCode

        // mCookie is still null here, so construction always fetches a cookie and waits until the
        // account service answers.
        if (TextUtils.isEmpty(mCookie)) {
            mCookie = JournalAccountManager.getJournalCookie()
        }
    }

    /**
     * 云控，是否开启
     * @return true 开启(online)，false 关闭(offline)
     */
    fun getCloudData(): Boolean {
        val url = "https://wallpaper.service.example"

        // If the base URL cannot be parsed, the method logs and leaves the feature on.
        val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        if (urlBuilder == null) {
            Log.e(TAG, "getUrlBuilder == null")
            return true
        }
        val getMetadataPathSegments = "quickapp/config/getJournalConfig"
        // Encoded segments are appended as given, with each slash starting a new path segment.
        urlBuilder.addEncodedPathSegments(getMetadataPathSegments)
        val getUrl = urlBuilder.build().toString()

        val request = Request.Builder()
            .url(getUrl)
            .addHeader("Accept-Language", mAcceptLanguage)
            .addHeader("_apkversion", mVersionName.toString())
            .addHeader("_apkversioncode", mVersionCode.toString())
            .addHeader("_product", Build.DEVICE)
            .addHeader("_osVersionName", BuildUtil.getSystemVersion())
            .build()

        try {
            // execute() blocks the calling thread; use closes the response on every return below.
            val response = mClient?.newCall(request)?.execute() ?: return true
            response.use {
                if (!response.isSuccessful) {
                    Log.d(TAG, "getCloudData: response failed: " + response.code)
                    return true
                }

                if (response.body == null) {
                    Log.d(TAG, "getCloudData: response.body() is null ")
                    return true
                }

                // The expected body is {"data":{"config":[...]}}; a missing data object or config
                // array leaves the feature on.
                val responseJS = JSONObject(response.body!!.string())
                // 解析字符串
                var data: JSONObject? = responseJS.optJSONObject("data")
                if (data == null) {
                    Log.e(TAG, "data == null")
                    return true
                }
                var configs: JSONArray? = data.optJSONArray("config")
                if (configs == null) {
                    Log.e(TAG, "configs == null")
                    return true
                }

                val length = configs.length()
                for (i in 0 until length) {
                    val config = configs.get(i) as JSONObject?
                    if (config == null) {
                        Log.e(TAG, "config == null")
                        break
                    }

                    // getString and getBoolean throw JSONException when a key is missing, and the
                    // catch below turns that into true.
                    val packageName = config.getString("packageName")
                    val projectName = config.getString("projectName")
                    val appStatus = config.getBoolean("online")

                    // The first entry whose packageName equals this app's package and whose
                    // projectName is "journal" decides the result. For {"packageName": <this
                    // package>, "projectName": "journal", "online": false} the method returns
                    // false.
                    if (!TextUtils.isEmpty(packageName)
                        && packageName == GalleryApp.sGetAndroidContext().packageName
                        && "journal" == projectName
                    ) {
                        Log.d(TAG, "getCloudData res: $appStatus")
                        return appStatus
                    }
                }
            }
        } catch (e: IOException) {
            Log.i(TAG, "getCloudData: " + e.message)
            return true
        } catch (e: JSONException) {
            Log.i(TAG, "getCloudData: " + e.message)
            return true
        }
        // Reached when no entry matched or a null entry stopped the scan.
        return true
    }

    inner class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            if (TextUtils.isEmpty(mCookie)) {
                mCookie = JournalAccountManager.getJournalCookie()
            }

            var request = chain.request()
            if (mCookie != null) {
                // header() replaces any Cookie already set on the request.
                request = request.newBuilder().header("Cookie", mCookie.toString()).build()
            }
            var response = chain.proceed(request)
            // The first response is closed before proceeding again. The cookie is then refetched
            // and the request is resent once, and the second response is returned whatever its
            // code.
            if (response.code == 401) {
                Log.i(TAG, "error: 401")
                response.close()
                mCookie = JournalAccountManager.getJournalCookie()
                request = request.newBuilder().header("Cookie", mCookie.toString()).build()
                response = chain.proceed(request)
            }
            return response
        }
    }
}
