package com.miui.gallery.model.dto;

/**
 * One answer of a repository query: the result and where it came from ({@link #FROM_DATABASE}: read from the
 * database).
 */
public class PageResults<T> {
    public static final int FROM_DATABASE = 0;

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
