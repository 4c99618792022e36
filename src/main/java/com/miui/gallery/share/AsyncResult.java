package com.miui.gallery.share;

/**
 * The outcome of a cloud request (written from its callers): an error code, 0 on success, and the data that a
 * successful request gives.
 */
public class AsyncResult<T> {
    public final int mError;
    public final T mData;

    private AsyncResult(int error, T data) {
        mError = error;
        mData = data;
    }

    public static <T> AsyncResult<T> create(int error) {
        return new AsyncResult<>(error, null);
    }

    public static <T> AsyncResult<T> create(int error, T data) {
        return new AsyncResult<>(error, data);
    }

    @Override
    public String toString() {
        return "AsyncResult{error=" + mError + ", data=" + mData + "}";
    }
}
