package com.miui.gallery.search.core.result;

import android.os.Bundle;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

/**
 * What a query gave: its data (a suggestion cursor, possibly a section), the query it answers,
 * an error if it failed, and extras.
 */
public interface SuggestionResult<S extends SuggestionCursor> {
    QueryInfo getQueryInfo();

    S getData();

    ErrorInfo getErrorInfo();

    Bundle getResultExtras();

    void setResultExtras(Bundle extras);

    boolean isEmpty();
}
