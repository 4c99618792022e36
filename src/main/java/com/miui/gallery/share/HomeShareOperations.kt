/*
 * Wraps three authenticated calls to the album-sharing cloud service: two lookups keyed by a user
 * id, and one post that binds a shared album to a home along with a list of device actions. Every
 * call runs the same gate in order: the CTA network preference, then the signed-in account, then
 * the extended token for that account. The first failure returns its own negative code and sends
 * no request. Results come back as AsyncResult, carrying either the parsed nonzero server error
 * code or 0. The two lookups attach the response's "data" object as a JSON string, while the bind
 * call returns 0 with no payload.
 */
package com.miui.gallery.share

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.cloud.e2ee.GalleryE2EEManager
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.share.utils.ShareAlbumContract.HOME_UPATE_ACTION_TYPE
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair

class HomeShareOperations {
    companion object {
        /**
         * Traced outcomes: network disallowed gives -11 without touching the account, no account
         * gives -4, no token gives -3, and a server error gives its own code. A success with an
         * empty or absent "data" object gives -2.
         */
        fun requestForFamilyUserInfo(userId: String) : AsyncResult<String> {
            // network access not allowed yet
            if (BaseGalleryPreferences.CTA.canConnectNetwork().not()) {
                return AsyncResult.create(-11)
            }
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context)
                ?: return AsyncResult.create(-4)

            // The token is requested for the account found above, so the account check has to come
            // first.
            val authToken = CloudUtils.getExtToken(context, account)
                    ?: return AsyncResult.create(-3)

            //create params
            val params = mutableListOf<NameValuePair>()
            logi("start requestForFamilyUserInfo", "HomeShareOperations")
            params.add(BasicNameValuePair("userId", userId))

            //send request
            val response = CloudUtils.getFromXiaomi(HostManager.AlbumShareOperation.getFamilyUserInfo(), params, account, authToken, 0, false)

            // Nonzero server codes are passed through unchanged, so callers receive them next to
            // the local negative codes.
            val errorCode = CheckResult.parseErrorCode(response);
            if (errorCode != 0) {
                logw("requestForFamilyUserInfo failed, reason is $errorCode", "HomeShareOperations")
                return AsyncResult.create(errorCode)
            }

            // optJSONObject yields null when "data" is missing or is not an object, and that case
            // ends in -2 like an empty object.
            val dataObj = response?.optJSONObject("data")
            // -2: response carries no data
            return if (dataObj == null || dataObj.length() == 0) {
                AsyncResult.create(-2)
            } else {
                // The data is handed back as a serialized string, so the caller has to parse it
                // again.
                AsyncResult.create(0, dataObj.toString())
            }
        }

        /**
         * Uses the same gate, error codes and data handling as requestForFamilyUserInfo; only the
         * HostManager endpoint and the log text differ.
         */
        fun requestForUserHomeInfo(userId: String) : AsyncResult<String> {
            // network access not allowed yet
            if (BaseGalleryPreferences.CTA.canConnectNetwork().not()) {
                return AsyncResult.create(-11)
            }
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context)
                ?: return AsyncResult.create(-4)

            val authToken = CloudUtils.getExtToken(context, account)
                    ?: return AsyncResult.create(-3)

            //create params
            val params = mutableListOf<NameValuePair>()
            params.add(BasicNameValuePair("userId", userId))
            logi("start requestForUserHomeInfo", "HomeShareOperations")

            //send request
            val response = CloudUtils.getFromXiaomi(HostManager.AlbumShareOperation.getUserHomeInfo(), params, account, authToken, 0, false)

            val errorCode = CheckResult.parseErrorCode(response);
            if (errorCode != 0) {
                logw("requestForUserHomeInfo failed, reason is $errorCode", "HomeShareOperations")
                return AsyncResult.create(errorCode)
            }

            val dataObj = response?.optJSONObject("data")
            // -2: response carries no data
            return if (dataObj == null || dataObj.length() == 0) {
                AsyncResult.create(-2)
            } else {
                AsyncResult.create(0, dataObj.toString())
            }
        }

        /**
         * Posts the album-to-home binding. The action type is sent as its type string, the device
         * list as JSON, and isCheck is always "true". Success returns 0 with no data.
         */
        fun bindAlbumHomeInfo(sharedalbumID: String, homeID: String, homeActionType: HOME_UPATE_ACTION_TYPE, deviceActionList: List<DeviceAction>) : AsyncResult<String> {
            // network access not allowed yet
            if (BaseGalleryPreferences.CTA.canConnectNetwork().not()) {
                return AsyncResult.create(-11)
            }
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context)
                ?: return AsyncResult.create(-4)

            val authToken = CloudUtils.getExtToken(context, account)
                    ?: return AsyncResult.create(-3)

            logi("start updateAlbumHomeInfo", "HomeShareOperations")
            val params = mutableListOf<NameValuePair>()
            params.add(BasicNameValuePair("sharedAlbumId", sharedalbumID))
            params.add(BasicNameValuePair("homeId", homeID))
            params.add(BasicNameValuePair("homeActionType", homeActionType.type))
            // Gson writes each DeviceAction under its SerializedName keys, e.g.
            // [{"deviceID":"d1","actionType":"a1"}].
            params.add(BasicNameValuePair("deviceList", GsonUtils.toJson(deviceActionList)))
            params.add(BasicNameValuePair("isCheck", "true"))
            // the server album id is the part after the first "-"
            var serverAlbumId = sharedalbumID
            if (!TextUtils.isEmpty(sharedalbumID)) {
                val list = sharedalbumID.split("-")
                if (list.size >= 2) {
                    // Example: "7-1234" gives "1234", and "7-1234-5" also gives "1234" because
                    // only the second segment is taken. An id with no "-" is used whole.
                    serverAlbumId = list[1]
                }
            }
            // Record keys are read from the DB for the server album id. The parameter is added
            // only when the resulting string is non-empty, so albums with no stored keys post
            // without it.
            val albumRecordKeysStr = GalleryE2EEManager.getAlbumRecordKeyList(CloudUtils.getAlbumKeyEntryListFromDB(serverAlbumId))
            if (!TextUtils.isEmpty(albumRecordKeysStr))
                params.add(BasicNameValuePair("albumRecordKeys", albumRecordKeysStr))

            val response = CloudUtils.postToXiaomi(HostManager.AlbumShareOperation.getAlbumDeviceInfo(), params, null, account, authToken, 0, false)

            logi("updateAlbumHomeInfo end", "HomeShareOperations")
            val errorCode = CheckResult.parseErrorCode(response)
            if (errorCode != 0) {
                logw("bindAlbumHomeInfo failed, reason is $errorCode", "HomeShareOperations")
                return AsyncResult.create(errorCode)
            }

            return AsyncResult.create(0)
        }
    }

    /**
     * The request body element for the bind call. Gson reads its private fields directly and names
     * them "deviceID" and "actionType" in the JSON.
     */
    data class DeviceAction(@SerializedName(value = "deviceID") private val deviceID: String, @SerializedName(value = "actionType") private val actionType: String)
}
