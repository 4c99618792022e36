package com.miui.gallery.net.base;

/** A gallery server request that failed: its error code, the message and what came with the failure. */
public class RequestError extends Exception {
    private final ErrorCode mErrorCode;
    private final Object mData;

    public RequestError(ErrorCode errorCode, String message, Object data) {
        super(message);
        mErrorCode = errorCode;
        mData = data;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public Object getData() {
        return mData;
    }

    /** What the server answered with the failure (its JSON), or null. */
    public Object getResponseData() {
        return mData;
    }
}
