/*
 * Wraps a subclass's doGetSuggestions so that each query made through getSuggestions logs the
 * source name and the wall-clock milliseconds it took, then returns the results unchanged.
 */
package com.miui.gallery.search.core.source;

import android.content.Context;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.utils.SearchLog;

import java.util.List;

/**
 * A source on a context whose results come from doGetSuggestions; getSuggestions logs how long
 * the source took.
 */
public abstract class InterceptableSource extends AbstractSource {
    protected final Context mContext;

    public InterceptableSource(Context context) {
        mContext = context;
    }

    @Override
    public List<SourceResult> getSuggestions(QueryInfo queryInfo) {
        long start = System.currentTimeMillis();
        List<SourceResult> results = doGetSuggestions(queryInfo);
        // Logged only after doGetSuggestions returns; if it throws, nothing is logged and the
        // exception reaches the caller.
        SearchLog.d("InterceptableSource", "%s query cost %d ms", getName(),
                System.currentTimeMillis() - start);
        return results;
    }

    public abstract List<SourceResult> doGetSuggestions(QueryInfo queryInfo);
}
