/*
 * Decides whether the AI entrance card is shown for the signed-in account and fetches the add-on
 * version data that decision depends on. ensureShowAiEntrance first tries a per-account decision
 * cached as JSON in preferences, which stays valid for one day after the last successful check.
 * Otherwise it runs recordEntranceState on the request pool; that method calls
 * requestVersionAndCheck, stores the outcome and posts the visibility change back to the main
 * thread. requestVersionAndCheck returns an AsyncResult whose code is 0 on success and nonzero
 * otherwise. The request host depends on the build flavour and on a marker file.
 */
package com.miui.gallery.util

import android.accounts.AccountManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.android.internal.SystemPropertiesCompat
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.card.ui.cardlist.AssistantPageFragment2
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.ui.AiEntranceView
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import com.miui.security.id.IdentifierManager
import java.io.File
import java.lang.ref.WeakReference
import miuix.os.Build
import org.json.JSONObject

/**
 * AI 照片助手-Ai 显像功能 App
 */
class AiPhotosHelper {
    companion object {
        /**
         * Service id used both to fetch and to invalidate the extension token. International and
         * domestic builds use different ids.
         */
        val AI_SID =
            if (Build.IS_INTERNATIONAL_BUILD) "miuisec_avatar_intl" else "miuisec_avatar"

        /**
         * Lazy, so the external-storage marker-file check runs at most once. When the file exists,
         * the staging host is chosen.
         */
        val GLOBAL_HOST: String by lazy {
            if (File("/sdcard/MIUI/aipreview.txt").exists()) {
                "https://staging.portrait-world.example"
            } else {
                "https://portrait-world.example"
            }
        }
        val CN_HOST: String by lazy {
            if (File("/sdcard/MIUI/aipreview.txt").exists()) {
                "https://staging.portrait-local.example"
            } else {
                "https://portrait-local.example"
            }
        }
        /**
         * Chosen when the companion object is initialised. HOST_GET_VERSION is built from it at
         * that same moment, so the request URL keeps this value.
         */
        private var HOST =
            if (Build.IS_INTERNATIONAL_BUILD) GLOBAL_HOST
            else CN_HOST

        val HOST_GET_VERSION = "$HOST/avatar/getVersion"//获取版本信息
        /**
         * Fire-and-forget on the misc pool; it does nothing when no account is signed in. The
         * token passed is the one fetched for AI_SID, so the account manager's cache should not
         * hand that token out again.
         */
        fun invalidateAuthToken(context: Context) {
            ThreadManager.getMiscPool().submit {
                DefaultLogger.w(
                    "AiPhotosHelper",
                    "invalidateAuthToken: ready invalidate auth token!"
                )
                val account = AccountHelper.getXiaomiAccount(context)
                if (account != null) {
                    val accountManager = AccountManager.get(context)
                    accountManager.invalidateAuthToken(
                        "com.xiaomi",
                        CloudUtils.getExtToken(context, account, AI_SID)?.toString()
                    )
                }
            }
        }

        /**
         * Removes only the state JSON and leaves the timestamp. shouldReadLocalState may still
         * return true, but shouldShowFromCache then finds no JSON and returns false.
         */
        fun removeEntranceState(){
            DefaultLogger.w(
                "AiPhotosHelper",
                "removeEntranceState: delete entrance state"
            )
            PreferenceHelper.removeKey(KEY_ENTRANCE_STATE)
        }
        /**
         * Blocking network call; it must run off the main thread. The caller passes the account
         * hash as accountName. The JSON is written for both outcomes but the timestamp only on
         * success. A stored false is treated by shouldShowFromCache the same as a miss, so only
         * successful checks let later calls skip the request.
         */
        fun recordEntranceState(accountName: String): Boolean {
            val result = requestVersionAndCheck()
            DefaultLogger.w(
                "AiPhotosHelper",
                "ensureShowAiEntranceView: check result is $result"
            )
            val jsonObject = JSONObject()
            jsonObject.put("showEntrance", result.mError == 0)
            jsonObject.put("accountName", accountName)
            if (result.mError == 0) {
                PreferenceHelper.putLong(
                    KEY_ENTRANCE_STATE_TIME_STAMP,
                    System.currentTimeMillis()
                )
            }
            PreferenceHelper.putString(KEY_ENTRANCE_STATE, jsonObject.toString())
            return result.mError == 0
        }

        /**
         * Call on the main thread, because the cache path sets visibility directly. International
         * builds always report GONE. Every other exit reports through change, except when the view
         * reference is already cleared, which returns without reporting. The view is held weakly
         * so the background request does not keep a finished screen alive. If the view is
         * collected meanwhile, only change is notified.
         */
        fun ensureShowAiEntrance(
            context: Context?,
            entranceView: WeakReference<AiEntranceView>,
            change: AssistantPageFragment2.AIPhotoViewVisibilityChange?
        ) {
            if (BaseBuildUtil.isInternational()){
                change?.visibilityChange(View.GONE)
                return
            }
            if (entranceView.get() == null) return
            DefaultLogger.d(
                "AiPhotosHelper",
                "ensureShowAiEntrance: ready to show ai entrance"
            )
            if (context == null) {
                change?.visibilityChange(View.GONE)
                return
            }
            val account = AccountHelper.getXiaomiAccount(context)
            val accountName = account?.name
            if (accountName == null) {
                DefaultLogger.w(
                    "AiPhotosHelper",
                    "ensureShowAiEntrance: no account"
                )
                change?.visibilityChange(View.GONE)
                return
            }
            // The account is stored and compared only as this hash, so a different signed-in
            // account never matches the cached decision.
            val accountHash = Utils.getMd5Hash(accountName)
            if (shouldShowFromCache(accountHash)) {
                entranceView.get()?.visibility = View.VISIBLE
                change?.visibilityChange(View.VISIBLE)
                return
            }
            // Both outcomes are posted to the main handler because the view's visibility is
            // changed there.
            ThreadManager.getRequestPool().asExecutorService().execute {
                if (recordEntranceState(accountHash)) {
                    ThreadManager.getMainHandler().post {
                        entranceView.get()?.visibility = View.VISIBLE
                        change?.visibilityChange(View.VISIBLE)
                    }
                } else {
                    ThreadManager.getMainHandler().post {
                        entranceView.get()?.visibility = View.GONE
                        change?.visibilityChange(View.GONE)
                    }
                }
            }
        }

        /**
         * True only when a timestamp exists and is less than ONE_DAY old. For example, a success
         * stored 23 hours ago counts as fresh and one stored 25 hours ago does not. A timestamp in
         * the future also counts as fresh, since the difference is then negative.
         */
        fun shouldReadLocalState(): Boolean {
            if (PreferenceHelper.contains(KEY_ENTRANCE_STATE_TIME_STAMP) &&
                System.currentTimeMillis() - PreferenceHelper.getLong(
                    KEY_ENTRANCE_STATE_TIME_STAMP,
                    0
                ) < ONE_DAY
            ) {
                return true
            }
            return false
        }

        /**
         * Returns false for stale or missing state, empty JSON, a different account hash, a
         * missing or false flag, or JSON that fails to parse; it returns true only for a fresh,
         * matching, true entry.
         */
        fun shouldShowFromCache(accountName: String): Boolean {
            if (!shouldReadLocalState()) {
                DefaultLogger.e(
                    "AiPhotosHelper",
                    "shouldShowFromCache: should not read local state,should refresh state by network !"
                )
                return false
            }
            val cacheKey = PreferenceHelper.getString(KEY_ENTRANCE_STATE, null)
            if (cacheKey == null || cacheKey.isEmpty()) {
                return false
            }
            return try {
                val jsonObject = JSONObject(cacheKey)
                val cacheAccount = jsonObject.optString("accountName", "")
                if (!TextUtils.equals(cacheAccount, accountName)) return false
                val cacheShow = jsonObject.optBoolean("showEntrance", false)
                DefaultLogger.w(
                    "AiPhotosHelper",
                    "shouldShowFromCache: cache show is $cacheShow"
                )
                cacheShow
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Result codes: -11 when the network is not yet permitted, -4 for no account, -3 for no
         * token, -6 when the request throws, any nonzero code parsed from the response, -2 for
         * empty data, and 0 with the data JSON as payload.
         */
        fun requestVersionAndCheck(): AsyncResult<String> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
                //尚未授权网络
                return AsyncResult.create(-11)
            }
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context)
            if (account == null) {
                return AsyncResult.create(-4)
            }
            val extToken = CloudUtils.getExtToken(context, account, AI_SID)
            if (extToken == null) {
                //Token 为空，登录失败
                return AsyncResult.create(-3)
            }
            val oaid = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            var responseJson: JSONObject? = null
            try {
                // The account name, OAID, current time and the device's ro.product.mod_device
                // property are sent as query parameters, signed with the extension token.
                responseJson = CloudUtils.getFromXiaomi(
                    HOST_GET_VERSION,
                    createNameValuePairParams()
                        .append(
                            "miId",
                            account.name
                        )
                        .append(
                            "oaid",
                            oaid.toString()
                        )
                        .append(
                            "timestamp",
                            System.currentTimeMillis().toString()
                        )
                        .append(
                            "_sku",
                            SystemPropertiesCompat.get("ro.product.mod_device", "")
                        ),
                    account,
                    null,
                    0,
                    false,
                    extToken
                )
            } catch (e: Exception) {
                DefaultLogger.w(
                    "AiPhotosHelper",
                    "requestVersionAndCheck: exception ",
                    e
                )
                return AsyncResult.create(-6)
            }
            "requestVersionAndCheck result is $responseJson".logw("AiPhotosHelper")
            // A nonzero code from the response is passed on unchanged, so callers can see server
            // codes next to the local negative ones.
            val errorCode: Int = CheckResult.parseErrorCode(responseJson)
            if (errorCode != 0) {
                "requestVersionAndCheck failed, reason is $errorCode".logw("AiPhotosHelper")
                return AsyncResult.create(errorCode)
            }

            val dataJson = responseJson?.optJSONObject("data")
            // A data object that is missing or has no keys counts as failure even when the
            // response code is 0.
            return if (dataJson == null || dataJson.length() == 0) {
                //空
                AsyncResult.create(-2)
            } else AsyncResult.create(0, dataJson.toString())
        }

        private const val KEY_ENTRANCE_STATE = "ai_entrance_cache_key"
        private const val KEY_ENTRANCE_STATE_TIME_STAMP = "ai_entrance_cache_key_time_stamp"
        /**
         * One day in milliseconds, 86,400,000, which fits in Int; it is compared against a Long
         * time difference.
         */
        private const val ONE_DAY = 1 * 24 * 60 * 60 * 1000
    }

}
