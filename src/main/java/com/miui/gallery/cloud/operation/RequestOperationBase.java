/*
 * Sends one cloud record request for an item and turns the server's answer into a sync result.
 * execute keeps a fixed order: the onPreRequest gate, buildRequest, a POST or GET through
 * CloudUtils, the code check, then exactly one of onRequestSuccess or onRequestError. Subclasses
 * supply the request and handle the answer. Request and its Builder carry the method, URL,
 * parameters and retry settings from buildRequest to the send.
 */
package com.miui.gallery.cloud.operation;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.util.SyncLogger;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of cloud record request (create, update, delete of an album, a face, a collection...): the subclass
 * checks the item, builds the request and takes the answer; this class sends it for the account and turns the
 * answer's code into the sync result.
 * The answer's code is read as CheckResult.checkXMResultCode reads it.
 */
public abstract class RequestOperationBase implements Operation<JSONObject> {
    /**
     * Method codes. execute posts only for METHOD_POST, so any other value, METHOD_GET or not, is
     * sent as a GET.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    public final Context mContext;

    public RequestOperationBase(Context context) {
        mContext = context;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public Context getContext() {
        return mContext;
    }

    /** The request for the item; null sends nothing. */
    public abstract Request buildRequest(Account account, RequestItemBase item) throws Exception;

    /** Whether the item may be sent now: the sync conditions of its priority. */
    public GallerySyncCode onPreRequest(RequestItemBase item) {
        // Overridable gate: any result other than OK is returned by execute as it stands, before a
        // request is built.
        return SyncConditionManager.check(item.priority) == SyncConditionManager.RESULT_OK
                ? GallerySyncCode.OK : GallerySyncCode.CONDITION_INTERRUPTED;
    }

    public abstract void onRequestSuccess(RequestItemBase item, JSONObject result) throws Exception;

    /**
     * Empty by default. It gets the checker's code and the raw response, which may lack a data
     * object or be the server's error body.
     */
    public void onRequestError(GallerySyncCode code, RequestItemBase item, JSONObject result) throws Exception {
    }

    @Override
    public GallerySyncResult<JSONObject> execute(Account account, GalleryExtendedAuthToken authToken, String msg,
            RequestItemBase item) throws Exception {
        // The gate runs before buildRequest, so an item that the conditions stop never has its
        // request built or sent.
        GallerySyncCode preCode = onPreRequest(item);
        if (preCode != GallerySyncCode.OK) {
            return new GallerySyncResult.Builder<JSONObject>().setCode(preCode).build();
        }
        Request request = buildRequest(account, item);
        if (request == null) {
            // A null request is final for the item: the code tells the caller not to retry it.
            return new GallerySyncResult.Builder<JSONObject>().setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }
        JSONObject response = request.mMethod == METHOD_POST
                ? CloudUtils.postToXiaomi(request.mUrl, request.mParams, null, account, authToken,
                        request.mRetryTimes, request.mNeedReRequest)
                : CloudUtils.getFromXiaomi(request.mUrl, request.mParams, account, authToken, request.mRetryTimes,
                        request.mNeedReRequest);
        GallerySyncResult<JSONObject> result = CheckResult.checkXMResultCode(response, null, null);
        if (result.code == GallerySyncCode.OK) {
            // onRequestSuccess gets the "data" object when the answer has one and the whole
            // response otherwise, but the returned result carries only "data", so its data is null
            // in the second case.
            JSONObject data = response.optJSONObject("data");
            onRequestSuccess(item, data != null ? data : response);
            return new GallerySyncResult.Builder<JSONObject>().setCode(GallerySyncCode.OK).setData(data).build();
        }
        // On failure the checker's own result, with its code and server error code, goes back to
        // the caller unchanged, after the subclass's error hook has run.
        SyncLogger.w(getTag(), "request " + request.mUrl + " answered " + result.serverErrorCode);
        onRequestError(result.code, item, response);
        return result;
    }

    /** A cloud request: its method, URL, parameters and retry state. */
    public static class Request {
        public final int mMethod;
        public final String mUrl;
        public final List<NameValuePair> mParams;
        public final int mRetryTimes;
        public final boolean mNeedReRequest;

        /**
         * Only the Builder can make a Request, and each field is final once built.
         */
        private Request(Builder builder) {
            mMethod = builder.mMethod;
            mUrl = builder.mUrl;
            mParams = builder.mParams;
            mRetryTimes = builder.mRetryTimes;
            mNeedReRequest = builder.mNeedReRequest;
        }

        public static class Builder {
            /**
             * Defaults: GET, an empty parameter list, zero retries and no re-request.
             */
            private int mMethod = METHOD_GET;
            private String mUrl;
            private List<NameValuePair> mParams = new ArrayList<>();
            private int mRetryTimes;
            private boolean mNeedReRequest;

            public Builder setMethod(int method) {
                mMethod = method;
                return this;
            }

            public Builder setUrl(String url) {
                mUrl = url;
                return this;
            }

            public Builder setParams(List<? extends NameValuePair> params) {
                // Copies the given list, so later changes to the caller's list don't reach the
                // request. A null list gives an empty one.
                mParams = params == null ? new ArrayList<>() : new ArrayList<>(params);
                return this;
            }

            public Builder setRetryTimes(int retryTimes) {
                mRetryTimes = retryTimes;
                return this;
            }

            public Builder setNeedReRequest(boolean needReRequest) {
                mNeedReRequest = needReRequest;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }
}
