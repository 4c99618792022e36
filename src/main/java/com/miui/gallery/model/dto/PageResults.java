package com.miui.gallery.model.dto;

/**
 * One answer of a repository query: the result and where it came from ({@link #FROM_DATABASE} or
 * {@link #FROM_CACHE}).
 */
public class PageResults<T> {
    public static final int FROM_DATABASE = 0;
    public static final int FROM_CACHE = 1;

    private final int mFromType;
    private final T mResult;

    public PageResults(int fromType, T result) {
        mFromType = fromType;
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }

    public int getFromType() {
        return mFromType;
    }
}
