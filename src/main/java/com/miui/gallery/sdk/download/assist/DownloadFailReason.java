package com.miui.gallery.sdk.download.assist;

import com.miui.gallery.error.core.ErrorCode;

/** Why a download failed: its error code, a description and the exception behind it (may be null). */
public class DownloadFailReason {
    private final ErrorCode mCode;
    private final String mDesc;
    private final Throwable mCause;

    public DownloadFailReason(ErrorCode code, String desc, Throwable cause) {
        mCode = code;
        mDesc = desc;
        mCause = cause;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public Throwable getCause() {
        return mCause;
    }

    @Override
    public String toString() {
        return "DownloadFailReason{" + mCode + ", " + mDesc + (mCause == null ? "" : ", " + mCause) + "}";
    }
}
