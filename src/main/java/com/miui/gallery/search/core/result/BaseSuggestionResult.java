/*
 * Holds one query's result as a plain value: the query, its suggestion cursor and an optional
 * error are given at construction, while the error and the extras can be replaced afterwards.
 */
package com.miui.gallery.search.core.result;

import android.os.Bundle;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

/**
 * A suggestion result that holds its values.
 */
public class BaseSuggestionResult<S extends SuggestionCursor> implements SuggestionResult<S> {
    private final QueryInfo mQueryInfo;
    private final S mData;
    /**
     * Not final, because setErrorInfo can attach an error after construction.
     */
    private ErrorInfo mErrorInfo;
    /**
     * Null until setResultExtras is called.
     */
    private Bundle mResultExtras;

    public BaseSuggestionResult(QueryInfo queryInfo, S data) {
        this(queryInfo, data, null);
    }

    public BaseSuggestionResult(QueryInfo queryInfo, S data, ErrorInfo errorInfo) {
        mQueryInfo = queryInfo;
        mData = data;
        mErrorInfo = errorInfo;
    }

    @Override
    public QueryInfo getQueryInfo() {
        return mQueryInfo;
    }

    @Override
    public S getData() {
        return mData;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
    }

    @Override
    public Bundle getResultExtras() {
        return mResultExtras;
    }

    @Override
    public void setResultExtras(Bundle extras) {
        mResultExtras = extras;
    }

    @Override
    public boolean isEmpty() {
        // Null data and a cursor with no rows both count as empty, for example a section over an
        // empty list.
        return mData == null || mData.getCount() <= 0;
    }

    @Override
    public String toString() {
        return "Result{query=" + mQueryInfo + ", count=" + (mData != null ? mData.getCount() : 0)
                + ", error=" + mErrorInfo + "}";
    }
}
