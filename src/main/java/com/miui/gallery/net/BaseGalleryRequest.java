package com.miui.gallery.net;

import android.accounts.Account;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.net.base.BaseRequest;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.net.base.RequestError;

import org.json.JSONObject;

/**
 * A request of the gallery's cloud server for the signed-in account (written from its callers): sent as the
 * cloud requests are ({@link CloudUtils#getFromXiaomi}, {@link CloudUtils#postToXiaomi}), with the account's
 * token; no answer without an account. The server answers {"code", "data"}: a code other than 0 is a failure, else
 * the data is the answer.
 */
public abstract class BaseGalleryRequest extends BaseRequest {
    public BaseGalleryRequest(int method, String url) {
        super(method, url);
    }

    @Override
    protected JSONObject execute() throws Exception {
        Account account = AccountCache.getAccount();
        if (account == null) {
            return null;
        }
        GalleryExtendedAuthToken token = CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account);
        JSONObject answer = getMethod() == METHOD_POST
                ? CloudUtils.postToXiaomi(getUrl(), null, null, account, token, 0, false)
                : CloudUtils.getFromXiaomi(getUrl(), null, account, token, 0, false);
        if (answer == null || !answer.has("code")) {
            return answer;
        }
        int code = answer.optInt("code", -1);
        if (code != 0) {
            throw new RequestError(ErrorCode.HANDLE_ERROR, "server code " + code, answer);
        }
        JSONObject data = answer.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
