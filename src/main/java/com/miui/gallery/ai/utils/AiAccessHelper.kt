/*
 * Decides whether the AI entrance view is shown for the signed-in account and caches a positive
 * answer in preferences. The cache is one JSON record holding an MD5 of the account name and a
 * showEntrance flag, so only one account is remembered at a time. ensureShowAiEntranceView trusts
 * a matching cache entry; otherwise it runs a version check on the request pool and posts the show
 * or hide to the main handler. invalidateAuthToken separately drops a cached account token on the
 * misc pool.
 */
package com.miui.gallery.ai.utils

import android.accounts.AccountManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.CloudUtils
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.util.Utils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONObject

class AiAccessHelper {
    companion object {
        private const val TAG = "AiAccessHelper"
        private const val KEY_AI_ENTRANCE_CACHE = "ai_entrance_cache_key"
        private const val ACCOUNT_NAME_KEY = "accountName"
        private const val ENTRANCE_VISIBLE_KEY = "showEntrance"

        /**
         * Work is submitted to the misc pool, so this returns at once; nothing happens when no
         * account is signed in.
         */
        fun invalidateAuthToken(context: Context) {
            ThreadManager.getMiscPool().submit {
                DefaultLogger.w(TAG, "invalidateAuthToken: ready invalidate auth token!")
                val xiaomiAccount = AccountHelper.getXiaomiAccount(context)
                xiaomiAccount?.let {
                    val accountManager = AccountManager.get(context)
                    val authToken = CloudUtils.getExtToken(context, it, "miuisec_avatar")
                        ?.toString()
                    accountManager.invalidateAuthToken("com.xiaomi", authToken)
                }
            }

        }

        /**
         * Clears the cached record, so the next ensureShowAiEntranceView call for any account goes
         * back to the network check.
         */
        fun removeEntranceState() {
            PreferenceHelper.removeKey(KEY_AI_ENTRANCE_CACHE)
        }

        fun hasShownAiEntrance(): Boolean {
            val xiaomiAccount = AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext())
            // Hashes the account name to match the cache format; with no account or no name the
            // result is false.
            xiaomiAccount?.name?.let { return shouldShowFromCache(Utils.getMd5Hash(it)) }
                ?: return false
        }

        /*
        将数据保存在本地，只需要判断是否包含有相同的即可，不保存多个用户的信息，切换用户一次请求即可
         */
        private fun shouldShowFromCache(accountName: String): Boolean {
            val content = PreferenceHelper.getString(KEY_AI_ENTRANCE_CACHE, null)
            if (content.isNullOrEmpty()) return false
            return try {
                val json = JSONObject(content)
                // A record for another account counts as a miss: e.g. a cache written with account
                // A's hash while account B is signed in returns false, which triggers a fresh
                // check.
                if (!TextUtils.equals(json.optString(ACCOUNT_NAME_KEY, ""), accountName)) {
                    return false
                }
                val entranceVisible = json.optBoolean(ENTRANCE_VISIBLE_KEY, false)
                DefaultLogger.w(TAG, "shouldShowFromCache: cache show is $entranceVisible")
                entranceVisible
            } catch (ignore: Exception) {
                // Malformed JSON is treated as having no cache.
                false
            }
        }

        /**
         * Always stores showEntrance as true and overwrites any earlier account's record; negative
         * results are never written.
         */
        fun recordEntranceState(accountMd5: String) {
            val content = JSONObject()
            content.put(ENTRANCE_VISIBLE_KEY, true)
            content.put(ACCOUNT_NAME_KEY, accountMd5)
            PreferenceHelper.putString(KEY_AI_ENTRANCE_CACHE, content.toString())
        }

        fun ensureShowAiEntranceView(context: Context?, entranceView: View) {
            if (context == null) return
            val xiaomiAccount = AccountHelper.getXiaomiAccount(context.applicationContext)
            val accountName = xiaomiAccount?.name
            if (accountName == null) {
                DefaultLogger.w(TAG, "ensureShowAiEntranceView: no account")
                ViewUtils.hideView(entranceView)
                return
            }
            val accountMd5 = Utils.getMd5Hash(accountName)
            val cacheValue = shouldShowFromCache(accountMd5)
            // A cache hit shows the view synchronously without any request.
            if (cacheValue) {
                ViewUtils.showView(entranceView)
                return
            }
            AiThreadManager.requestPool.submit {
                val checkResult = RequestUtils.requestVersionAndCheck()
                DefaultLogger.w(TAG, "ensureShowAiEntranceView: check result is $checkResult")
                // An mError of 0 means the check passed, and only then is the positive state
                // recorded, so failures are retried on the next call.
                if (checkResult.mError == 0) {
                    // View changes are posted to the main handler because this block runs on the
                    // request pool.
                    AiThreadManager.mainHandler.post { ViewUtils.showView(entranceView) }
                    recordEntranceState(accountMd5)
                } else {
                    AiThreadManager.mainHandler.post { ViewUtils.hideView(entranceView) }
                }
            }
        }
    }
}
