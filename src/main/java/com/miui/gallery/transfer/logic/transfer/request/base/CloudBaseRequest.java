/*
 * Wraps one signed call to the Xiaomi cloud. The constructor fixes the method and URL, and
 * addParam collects form parameters. simpleExecuteSync then checks network consent, fetches the
 * account and extended token, sends the request through CloudUtils, checks the server error code
 * and unwraps a non-empty "data" object for onRequestSuccess. Each failure goes through
 * deliverError, which calls the onRequestError hook and then throws RequestError. Subclasses parse
 * results by overriding onRequestSuccess, using the Gson-based fromJson helpers.
 */
package com.miui.gallery.transfer.logic.transfer.request.base;

import android.accounts.Account;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.account.AccountHelper;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.ServerErrorCode;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class CloudBaseRequest {
    private static final String TAG = "CloudBaseRequest";

    /** GET */
    public static final int METHOD_GET = 0;
    /** POST */
    public static final int METHOD_POST = 1;

    public String mUrl;
    /**
     * Holds METHOD_GET or METHOD_POST; with any other value simpleExecuteSync sends nothing and
     * json stays null.
     */
    public int mMethod = 0;
    public List<NameValuePair> mParams = new ArrayList<>();

    public CloudBaseRequest(int method, String url) {
        mMethod = method;
        mUrl = url;
        DefaultLogger.d(TAG, "create -> [" + method + "][" + url + "]");
    }

    public void addParam(String key, String value) {
        mParams.add(new org.apache.http.message.BasicNameValuePair(key, value));
    }

    /**
     * Passes only when the CTA network consent is recorded and a network is connected; each
     * failing check is reported as NETWORK_NOT_CONNECTED through deliverError, which throws.
     */
    public final boolean checkExecuteCondition() throws RequestError {
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            deliverError(ErrorCode.NETWORK_NOT_CONNECTED, "CTA not confirmed.", null);
        } else if (!BaseNetworkUtils.isNetworkConnected()) {
            deliverError(ErrorCode.NETWORK_NOT_CONNECTED, "Network not connected.", null);
        } else {
            return true;
        }
        return false;
    }

    public <T> T simpleExecuteSync() throws RequestError {
        if (!checkExecuteCondition()) {
            Log.d(TAG, "checkExecuteCondition -> fail -> ");
            return null;
        }

        // deliverError throws, so a null account or token stops the call here before anything
        // reaches CloudUtils.
        Account account = AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext());
        if (null == account) {
            deliverError(ErrorCode.HANDLE_ERROR, "account is null.", null);
        }
        GalleryExtendedAuthToken extToken = CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account);
        if (null == extToken) {
            deliverError(ErrorCode.HANDLE_ERROR, "token is null.", null);
        }
        JSONObject json = null;
        try {
            switch (mMethod) {
                case METHOD_POST:
                    json = CloudUtils.postToXiaomi(mUrl, mParams, null, account, extToken, 0, false);
                    break;
                case METHOD_GET:
                    json = CloudUtils.getFromXiaomi(mUrl, mParams, account, extToken, 0, false);
                    break;
                default:
                    break;
            }
            Log.d(TAG, "CloudUtils.getFromXiaomi -> " + json);
            int errorCode = CheckResult.parseErrorCode(json);
            if (ServerErrorCode.isClientError(errorCode)) {
                Log.d(TAG, "ret -> " + 3);
                deliverError(ErrorCode.PARSE_ERROR, "parseErrorCode -> " + errorCode, null);
            }

            // Unwraps the payload: {"code":0,"data":{"id":1}} becomes {"id":1}, while an envelope
            // whose data is empty or "{}" is passed on whole.
            if (json != null && json.has("data")) {
                String data = json.getString("data");
                if (!TextUtils.isEmpty(data) && !"{}".equals(data)) {
                    json = json.getJSONObject("data");
                }
            }
        } catch (RequestError e) {
            throw e;
        } catch (Exception e) {
            String message = e.getMessage();
            DefaultLogger.d(TAG, "executeSync -> " + message + TextUtils.join("\r\n", Thread.currentThread().getStackTrace()));
            deliverError(ErrorCode.HANDLE_ERROR, message, e);
        }

        Log.d(TAG, "ret -> json -> " + json);
        return onRequestSuccess(json);
    }

    /**
     * Runs the onRequestError hook before throwing, so an override sees every failure, including
     * the precondition checks.
     */
    public void deliverError(ErrorCode errorCode, String message, Object data) throws RequestError {
        onRequestError(errorCode, message, data);
        throw new RequestError(errorCode, message, data);
    }

    // Subclasses override this to parse the response.
    public <T> T onRequestSuccess(JSONObject response) throws RequestError {
        throw new NullPointerException();
    }

    public void onRequestError(ErrorCode error, String message, Object data) {

    }

    /**
     * Builds a new Gson on each call; the JSONObject overload goes through the object's string
     * form.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JSONObject json, Type typeOfT) {
        return fromJson(json.toString(), typeOfT);
    }
}
