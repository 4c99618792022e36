package com.miui.gallery.net.base;

import org.json.JSONObject;

/**
 * A request to a gallery server (written from its callers): its method ({@link #METHOD_POST} or
 * {@link #METHOD_GET}) and url. {@link #simpleExecuteSync} sends it on the calling thread and hands the answer's
 * JSON to {@link #onRequestSuccess}, which turns it into the result ({@link #deliverResponse}) or a failure
 * ({@link #deliverError}).
 */
public abstract class BaseRequest {
    public static final int METHOD_POST = 1001;
    public static final int METHOD_GET = 1002;

    private final int mMethod;
    private final String mUrl;
    private Object[] mResponse;
    private RequestError mError;

    public BaseRequest(int method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Sends the request and gives the answer's JSON; throws when no answer came. */
    protected abstract JSONObject execute() throws Exception;

    /** The answer's JSON: the subclass reads it into its result. */
    public abstract void onRequestSuccess(JSONObject response) throws Exception;

    public void deliverResponse(Object... response) {
        mResponse = response;
    }

    public void deliverError(ErrorCode errorCode, String message, Object responseData) {
        mError = new RequestError(errorCode, message, responseData);
    }

    /** Sends the request now and gives its result (the first delivered object); the failure as a RequestError. */
    public Object simpleExecuteSync() throws RequestError {
        mResponse = null;
        mError = null;
        JSONObject json;
        try {
            json = execute();
        } catch (RequestError e) {
            throw e;
        } catch (Exception e) {
            throw new RequestError(ErrorCode.NETWORK_NOT_CONNECTED, e.getMessage(), null);
        }
        if (json == null) {
            throw new RequestError(ErrorCode.NETWORK_NOT_CONNECTED, "no response", null);
        }
        try {
            onRequestSuccess(json);
        } catch (Exception e) {
            deliverError(ErrorCode.HANDLE_ERROR, e.getMessage(), json);
        }
        if (mError != null) {
            throw mError;
        }
        return mResponse != null && mResponse.length > 0 ? mResponse[0] : null;
    }
}
