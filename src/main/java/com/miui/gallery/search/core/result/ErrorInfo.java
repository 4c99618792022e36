/*
 * Holds an integer error status with an optional payload of any type, and prints both after the
 * default object text.
 */
package com.miui.gallery.search.core.result;

public class ErrorInfo {
    public int mErrorStatus;

    public Object mErrorData;

    /**
     * Passes a null payload, so toString then ends with "message : null".
     */
    public ErrorInfo(int errorStatus) {
        this(errorStatus, null);
    }

    public ErrorInfo(int errorStatus, Object errorData) {
        mErrorStatus = errorStatus;
        mErrorData = errorData;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }

    @Override
    public String toString() {
        return super.toString() + " code : " + mErrorStatus + ", message : " + mErrorData;
    }
}
