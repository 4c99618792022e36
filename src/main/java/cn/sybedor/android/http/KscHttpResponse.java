package cn.sybedor.android.http;

import java.nio.charset.StandardCharsets;

/**
 * The store's answer to a request, or the error that kept it from answering (status 0 then).
 */
public class KscHttpResponse {
    public final int mStatusCode;
    public final byte[] mContent;
    public final Exception mError;

    public KscHttpResponse(int statusCode, byte[] content) {
        mStatusCode = statusCode;
        mContent = content;
        mError = null;
    }

    public KscHttpResponse(Exception error) {
        mStatusCode = 0;
        mContent = null;
        mError = error;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public byte[] getContent() {
        return mContent;
    }

    public String getContentString() {
        return mContent == null ? null : new String(mContent, StandardCharsets.UTF_8);
    }

    public Exception getError() {
        return mError;
    }

    /** Status and content (or the error), for logs and error messages. */
    public String dump() {
        return mError != null ? "error: " + mError : "status: " + mStatusCode + ", content: " + getContentString();
    }
}
