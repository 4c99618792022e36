/*
 * A named provider that tells whether it matches a query and returns that query's suggestion
 * results.
 */
package com.miui.gallery.search.core.source;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.SuggestionResult;

import java.util.List;

public interface SuggestionResultProvider<C extends SuggestionResult> {
    public String getName();
    public List<C> getSuggestions(QueryInfo queryInfo);
    public boolean match(QueryInfo queryInfo);
}
