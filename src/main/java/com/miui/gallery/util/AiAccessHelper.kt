/*
 * Decides whether to show the gallery's AI image menu entry for the signed-in account and caches
 * the answer in preferences. The account name is MD5-hashed and compared with a JSON cache that
 * holds that hash and a showEntrance flag. When no cached yes is found, a request-pool task calls
 * the getVersion endpoint through requestVersionAndCheck, and recordEntranceState writes the
 * outcome back. ensureShowAiEntrance then inserts the item on the main handler and refreshes the
 * popup menu. removeEntranceState clears the cache, so later checks find no stored answer.
 */
package com.miui.gallery.util

import android.content.Context
import android.text.TextUtils
import com.android.internal.SystemPropertiesCompat
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.cloud.CloudUtils
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import com.miui.gallery.widget.menu.ImmersionMenu
import com.miui.gallery.widget.menu.PhoneImmersionMenu
import com.miui.gallery.widget.menu.SeparateImmersionMenu
import com.miui.security.id.IdentifierManager
import miuix.os.Build
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class AiAccessHelper {
    companion object {
        private const val TAG = "AiAccessHelper"
        private const val AI_ENTRANCE_CACHE_KEY = "ai_entrance_cache_key"

        /**
         * Token scope passed to CloudUtils.getExtToken, chosen by build region.
         */
        val AI_SID = if (Build.IS_INTERNATIONAL_BUILD) "YOUR_AI_SID_INTL" else "YOUR_AI_SID"

        /**
         * Lazy, so the preview-marker file is checked only on first access and the result is kept
         * for the process lifetime.
         */
        val GLOBAL_HOST: String by lazy {
            if(File("/sdcard/MIUI/aipreview.txt").exists())
                "https://preview-avatar-ai.global.example"
            else
                "https://avatar-ai.global.example"
        }
        val CN_HOST: String by lazy {
            if(File("/sdcard/MIUI/aipreview.txt").exists())
                "https://preview-avatar-ai.cn.example"
            else
                "https://avatar-ai.cn.example"
        }

        /**
         * HOST_GET_VERSION is built once from HOST when the companion initializes, so it keeps the
         * value HOST had at that moment.
         */
        private var HOST: String = if (Build.IS_INTERNATIONAL_BUILD) GLOBAL_HOST else CN_HOST
        val HOST_GET_VERSION = "$HOST/avatar/getVersion"

        /**
         * Returns one less than the index of the cleaner item, or the last index if there is none.
         * For example, five items with the cleaner at 3 give 2, while a cleaner at 0 or an empty
         * menu gives -1, which is clamped to 0.
         */
        fun getAiEntrancePos(menu: ImmersionMenu): Int {
            var pos = menu.size() - 1

            for (i in (0 until menu.size())) {
                val item = menu.getItem(i)
                if (item.itemId == R.id.menu_cleaner) {
                    pos = i - 1
                    break
                }
            }
            DefaultLogger.w(TAG, "getAiEntrancePos:pos is $pos")
            return pos.coerceAtLeast(0)
        }

        fun removeEntranceState() {
            DefaultLogger.w(TAG, "removeEntranceState: delete entrance state")
            PreferenceHelper.removeKey(AI_ENTRANCE_CACHE_KEY)
        }

        /**
         * Returns false when there is no account. Otherwise it passes the MD5 of the name, because
         * the cache stores and compares hashes, not raw names.
         */
        fun hasAiEntrance(isAsync : Boolean): Boolean {
            val accountName = AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext())?.name
                ?: return false

            val md5Hash = Utils.getMd5Hash(accountName)
            return getAiEntrance(md5Hash, isAsync)
        }

        fun getAiEntrance(accountName: String, isAsync: Boolean): Boolean {
            val string = PreferenceHelper.getString(AI_ENTRANCE_CACHE_KEY, null)
            //如果确实有需要进行异步访问时更新缓存
            if (string.isNullOrEmpty() && isAsync) {
                ThreadManager.getRequestPool().asExecutorService().execute {
                    recordEntranceState(accountName)
                }
                logw("resultString is null, do recordEntranceState", TAG)
                return false
            }

            return try {
                val jsonObject = JSONObject(string)
                val cacheAccountName = jsonObject.optString("accountName", "")
                // A cache written for another account is ignored rather than reused.
                if (!TextUtils.equals(cacheAccountName, accountName)) {
                    return false
                }
                val cacheShow = jsonObject.optBoolean("showEntrance", false)
                DefaultLogger.w(TAG, "getAiEntrance: cache show is $cacheShow")
                cacheShow
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Blocking network call, run here only from request-pool threads. The result is cached
         * even on failure: a -11 or -6 is stored as showEntrance false. That non-empty cache stops
         * getAiEntrance from retrying, but ensureShowAiEntrance still requests again.
         */
        fun recordEntranceState (accountName: String): Boolean {
            val result = requestVersionAndCheck()
            DefaultLogger.w(TAG, "ensureShowAiEntrance: check result is $result")
            val jsonObject = JSONObject()
            jsonObject.put("showEntrance", result.mError == 0)
            jsonObject.put("accountName", accountName)
            PreferenceHelper.putString(AI_ENTRANCE_CACHE_KEY, jsonObject.toString())
            return result.mError == 0
        }

        /**
         * Result codes depend on where the check stops: -11 if network use is not allowed, -4 with
         * no account, -3 with no token, -6 if the request throws, the server's own nonzero code,
         * -2 for missing or empty data, and 0 with the data JSON as text.
         */
        @Throws(JSONException::class)
        fun requestVersionAndCheck(): AsyncResult<String> {
            if(!BaseGalleryPreferences.CTA.canConnectNetwork()){
                return AsyncResult.create<String>(-11)
            }

            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create<String>(-4)
            val token = CloudUtils.getExtToken(context, account, AI_SID) ?: return AsyncResult.create<String>(-3)
            val oaid = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())

            val result: JSONObject?
            try {
                // miId carries the raw account name, while the cache uses its hash.
                result = CloudUtils.getFromXiaomi(
                    HOST_GET_VERSION,
                    createNameValuePairParams()
                        .append("miId", account.name)
                        .append("oaid", oaid.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .append("_sku", SystemPropertiesCompat.get("ro.product.mod_device", "")),
                    account,
                    null,
                    0,
                    false,
                    token
                )
            } catch (e: Exception) {
                DefaultLogger.w(TAG, "requestVersionAndCheck: exception ", e)
                return AsyncResult.create<String>(-6)
            }

            logw("requestVersionAndCheck result is $result", TAG)

            val errCode = CheckResult.parseErrorCode(result)
            if (errCode != 0) {
                logw("requestVersionAndCheck failed, reason is $errCode", TAG)
                return AsyncResult.create(errCode)
            }

            val data = result?.optJSONObject("data")
            return if (data == null || data.length() == 0) {
                AsyncResult.create(-2)
            } else {
                AsyncResult.create(0, data.toString())
            }
        }

        /**
         * Runs only on international builds. A cached yes adds the item at once on the caller's
         * thread. Otherwise a background request runs, and the menu is touched only on the main
         * handler when the request succeeds. A cached no therefore triggers a new request on every
         * call.
         */
        fun ensureShowAiEntrance(context: Context?, menu : ImmersionMenu?, phoneImmersionMenu: PhoneImmersionMenu) {

            if (!BaseBuildUtil.isInternational())
                return

            if (menu == null)
                return

            DefaultLogger.d(TAG, "ensureShowAiEntrance: ready add")

            if (context == null)
                return


            val accountName = AccountHelper.getXiaomiAccount(context)?.name
            if (accountName == null) {
                DefaultLogger.w(TAG, "ensureShowAiEntrance: no account")
                return
            }
            val md5Hash = Utils.getMd5Hash(accountName)
            if (shouldShowFromCache(md5Hash)) {
                // Removing first keeps repeated calls from adding a second AI item.
                menu.removeItem(R.id.menu_ai_image)
                menu.add(R.id.menu_ai_image, context.getString(R.string.ai_entrance_title), getAiEntrancePos(menu))
                return
            }

            //子线程请求
            ThreadManager.getRequestPool().asExecutorService().execute {
                val success = recordEntranceState(md5Hash)

                if (success) {
                    ThreadManager.getMainHandler().post {
                        menu.removeItem(R.id.menu_ai_image)
                        menu.add(R.id.menu_ai_image, context.getString(R.string.ai_entrance_title), getAiEntrancePos(menu))
                        // The height is read before update. After layout, the root view is grown
                        // by the first row's height, on the assumption that exactly one row was
                        // added.
                        if (phoneImmersionMenu is SeparateImmersionMenu) {
                            val oldHeight = phoneImmersionMenu.height
                            phoneImmersionMenu.update(menu)
                            val listView = phoneImmersionMenu.listView
                            if (listView != null && listView.childCount > 0) {
                                listView.post { (phoneImmersionMenu).resetRootViewHeight(oldHeight + listView.getChildAt(0).height) }
                            }
                        } else {
                            phoneImmersionMenu.update(menu)
                        }
                    }
                }
            }
        }

        /**
         * Same cache check as getAiEntrance, but it never schedules a request: any missing,
         * unparsable or mismatched cache gives false.
         */
        fun shouldShowFromCache(accountName: String): Boolean {
            val string = PreferenceHelper.getString(AI_ENTRANCE_CACHE_KEY, null)
            if (string.isNullOrEmpty()) {
                return false
            }

            return try {
                val jsonObject = JSONObject(string)
                val cacheAccountName = jsonObject.optString("accountName", "")
                if (!TextUtils.equals(cacheAccountName, accountName)) {
                    return false
                }
                val cacheShow = jsonObject.optBoolean("showEntrance", false)
                DefaultLogger.w(TAG, "shouldShowFromCache: cache show is $cacheShow")
                cacheShow
            } catch (e: Exception) {
                return false
            }
        }

    }
}

/**
 * mutableListOf yields an ArrayList, which append requires before it will add anything.
 */
fun createNameValuePairParams(): List<NameValuePair> {
    return mutableListOf<NameValuePair>()
}

/**
 * Mutates the receiver in place and returns the same list for chaining. A list that is not an
 * ArrayList comes back unchanged, and the pair is silently dropped.
 */
fun List<NameValuePair>.append(key: String, value: String): List<NameValuePair> {
    if (this is ArrayList<NameValuePair>) {
        this.add(BasicNameValuePair(key, value))
    }
    return this
}
