/*
 * Opens the passport web page for the account family feature and answers its bridge call with the
 * album being shared. startMiFamily sets up the account manager, builds a page config that loads
 * the family URL and registers a single bridge method, then starts the web-view activity. When the
 * page calls that method by name, invoke turns the stored inviter, album and device country into a
 * JSON string. The method object is Parcelable, so writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.miui.gallery.share.utils

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import com.miui.gallery.util.GsonUtils
import com.xiaomi.accountsdk.account.URLs
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod
import com.xiaomi.passport.jsb.PassportJsbMethodException
import com.xiaomi.passport.jsb.PassportJsbMethodResult
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig.ActionBarConfig
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig.CookieFillConfig
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig.UrlInteractionStrategy
import com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity
import com.xiaomi.passport.utils.HttpCookies
import com.xiaomi.passport.webview.PassportJsbWebView
import com.xiaomi.passport.webview.UrlInterceptor
import com.xiaomi.passport.webview.UrlLoadPrepareTask

import java.util.Locale

import org.json.JSONObject

class MiFamilyUtils {
    companion object {
        fun startMiFamily(
            ctx: Context,
            userId: String,
            userName: String,
            albumId: String,
            albumName: String
        ) {
            XiaomiAccountManager.setup(ctx, true)
            // The page keeps existing cookies, uses action bar mode "none" and installs no URL
            // interceptors or prepare tasks. It exposes exactly one bridge method, which carries
            // the four arguments, and fills cookies for the account cookie domain.
            val intent: Intent = PassportJsbWebViewActivity.makeIntent(
                ctx,
                PassportJsbWebViewPageConfig.Builder()
                    .url(URLs.URL_ACCOUNT_FAMILY)
                    .removeAllCookies(false)
                    .actionBarConfig(ActionBarConfig.create("none", null))
                    .urlLoadInteractionStrategy(
                        UrlInteractionStrategy.create(
                            emptyArray<UrlInterceptor>(),
                            emptyArray<UrlLoadPrepareTask>(), arrayOf(
                                PassportJsbMethodGetServiceData(
                                    userId, userName, albumId, albumName
                                )
                            )
                        )
                    )
                    .cookieFillConfig(
                        CookieFillConfig.create(
                            HttpCookies.COOKIE_URL_ACCOUNT_DOMAIN,
                            false,
                            "passport_h5"
                        )
                    )
                    .build()
            )
            ctx.startActivity(intent)
        }
    }

    /**
     * Bridge method handed to the web page; it keeps the four values passed to startMiFamily and
     * returns them as service data when the page asks.
     */
    class PassportJsbMethodGetServiceData(
        userId: String,
        userName: String,
        albumId: String,
        albumName: String
    ) : ParcelablePassportJsbMethod() {
        val mUserId: String
        val mUserName: String
        val mAlbumId: String
        val mAlbumName: String

        init {
            mUserId = userId
            mUserName = userName
            mAlbumId = albumId
            mAlbumName = albumName
        }

        /**
         * Ignores both the view and the page's arguments. The country is the default locale's
         * country, such as "CN"; a null locale would give the text "null". callbackData holds
         * CallBackData already serialized, so its JSON sits as an escaped string inside the outer
         * object, e.g. {"sid":"micgallery","callbackData":"{\"inviterId\":...}",...}.
         */
        @Throws(PassportJsbMethodException::class)
        override fun invoke(view: PassportJsbWebView?, jsonObject: JSONObject?): PassportJsbMethodResult? {
            val inviterId = mUserId
            val userName = mUserName
            val albumId = mAlbumId
            val local = Locale.getDefault()?.country.toString()
            val callbackData = CallBackData(inviterId, userName, albumId, local)
            val logicId = "micgallery"
            val callback = GsonUtils.toJson(callbackData)
            val inviteDescription = mAlbumName
            val channel = 30
            val hideChild = false
            val jsonInfo = GsonUtils.toJson(
                JsonInfo(
                    logicId, callback, inviteDescription,
                    channel, hideChild
                )
            )
            return PassportJsbMethodResult(jsonInfo)
        }

        override fun getName(): String? {
            return "getServiceData"
        }

        /**
         * Writes the four strings in the order createFromParcel reads them back; changing one
         * order without the other swaps fields.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(mUserId)
            dest.writeString(mUserName)
            dest.writeString(mAlbumId)
            dest.writeString(mAlbumName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PassportJsbMethodGetServiceData> =
                object : Parcelable.Creator<PassportJsbMethodGetServiceData> {
                    // Each !! asserts the string is present; the fields are non-null, so a parcel
                    // written by writeToParcel holds four non-null strings.
                    override fun createFromParcel(`in`: Parcel): PassportJsbMethodGetServiceData {
                        return PassportJsbMethodGetServiceData(
                            userId = `in`.readString()!!,
                            userName = `in`.readString()!!,
                            albumId = `in`.readString()!!,
                            albumName = `in`.readString()!!,
                        )
                    }

                    override fun newArray(size: Int): Array<PassportJsbMethodGetServiceData?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }


    /**
     * Serialized by Gson into JsonInfo.callbackData; property names become the JSON keys, so
     * renaming one changes the payload the page receives.
     */
    data class CallBackData(
        val inviterId: String,
        val userName: String,
        val albumId: String,
        val local: String
    )

    /**
     * Top-level service data returned to the page; the same naming rule applies to sid,
     * callbackData, invitationDescription, inviteChannel and hideChild.
     */
    data class JsonInfo(
        val sid: String,
        val callbackData: String,
        val invitationDescription: String,
        val inviteChannel: Int,
        val hideChild: Boolean
    )

}
