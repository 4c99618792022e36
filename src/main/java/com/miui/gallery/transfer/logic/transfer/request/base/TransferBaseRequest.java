package com.miui.gallery.transfer.logic.transfer.request.base;

import android.accounts.Account;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.net.base.ErrorCode;
import com.miui.gallery.util.BaseNetworkUtils;

import org.json.JSONObject;

/**
 * A transfer request that hands its result to a listener (deliverResponse) instead of returning it: it is sent
 * for the signed-in account to the cloud (GET or POST as CloudBaseRequest's methods), and the answer's JSON goes
 * to onRequestSuccess.
 */
public abstract class TransferBaseRequest {
    public interface ResponseListener {
        void onResponse(Object response);

        void onResponseError(ErrorCode errorCode, String message, Object data);
    }

    private final int mMethod;
    private final String mUrl;
    private ResponseListener mListener;

    public TransferBaseRequest(int method, String url) {
        mMethod = method;
        mUrl = url;
    }

    /** Sends the request on the calling thread; the listener hears the response or the error. */
    public void execute(ResponseListener listener) {
        mListener = listener;
        if (!BaseNetworkUtils.isNetworkConnected()) {
            deliverError(ErrorCode.NETWORK_NOT_CONNECTED, "Network not connected.", null);
            return;
        }
        Account account = CloudUtils.getXiaomiAccount();
        GalleryExtendedAuthToken token = CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account);
        if (account == null || token == null) {
            deliverError(ErrorCode.HANDLE_ERROR, "no account or token.", null);
            return;
        }
        try {
            JSONObject json = mMethod == CloudBaseRequest.METHOD_POST
                    ? CloudUtils.postToXiaomi(mUrl, null, null, account, token, 0, false)
                    : CloudUtils.getFromXiaomi(mUrl, null, account, token, 0, false);
            if (json == null) {
                deliverError(ErrorCode.HANDLE_ERROR, "no answer.", null);
                return;
            }
            onRequestSuccess(json.optJSONObject("data") != null ? json.getJSONObject("data") : json);
        } catch (Exception e) {
            deliverError(ErrorCode.HANDLE_ERROR, e.getMessage(), e);
        }
    }

    public abstract void onRequestSuccess(JSONObject result) throws Exception;

    public void deliverResponse(Object response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public void deliverError(ErrorCode errorCode, String message, Object data) {
        if (mListener != null) {
            mListener.onResponseError(errorCode, message, data);
        }
    }
}
