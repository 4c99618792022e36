/*
 * Supplies the account name and a service-token cookie from the account manager, returning "" when
 * no account or token is available; getJournalCookie waits on the account futures.
 */
package com.miui.gallery.journal.network

import android.text.TextUtils
import android.util.Log
import com.miui.gallery.GalleryApp
import com.xiaomi.passport.accountmanager.XiaomiAccountManager

/**
 * 日签账号及其相关数据
 */
object JournalAccountManager {
    private const val TAG = "JournalAccountManager"

    var mAccountManager: XiaomiAccountManager? = XiaomiAccountManager.get(GalleryApp.sGetAndroidContext())

    fun getUserId(): String {
        var userId = ""
        val mIAccount = mAccountManager?.xiaomiAccount
        if (mIAccount != null) {
            userId = mIAccount.name ?: ""
        }
        return userId
    }

    @JvmStatic
    fun getJournalCookie(): String {
        if (mAccountManager == null) {
            Log.e(TAG, "AccountManager == null")
            return ""
        }

        val account = mAccountManager!!.xiaomiAccount ?: return ""
        // 获取 cookie
        val localServiceToken =
            mAccountManager!!.peekServiceToken(account, "miuisec_wallpaper", null)
        if (localServiceToken != null && !TextUtils.isEmpty(localServiceToken.serviceToken)) {
            // Any cached token is invalidated first, and get() waits for that to finish before a
            // new token is requested.
            mAccountManager!!.invalidateServiceToken(localServiceToken).get()
        }
        val loginResult = mAccountManager!!.getServiceToken(account, "miuisec_wallpaper", null).get()
        // stsCookies is returned only when the new result carries a non-empty serviceToken.
        return if (loginResult == null || TextUtils.isEmpty(loginResult.serviceToken)) {
            ""
        } else loginResult.stsCookies

    }
}
