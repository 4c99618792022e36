package com.miui.gallery.base.exception;

/**
 * The cloud service answered a request with an error: its error code and the answer. Written from its callers
 * (the cloud requests of the people merge).
 */
public class GalleryMiCloudServerException extends Exception {
    private final int mErrorCode;

    public GalleryMiCloudServerException(int errorCode, String message) {
        super("cloud error " + errorCode + ": " + message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
