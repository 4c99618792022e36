/*
 * A suggestion provider of source results with a per-query priority and a cache reset that does
 * nothing by default.
 */
package com.miui.gallery.search.core.source;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.SourceResult;

public interface Source extends SuggestionResultProvider<SourceResult> {

    default void clearCache(){}
    public int getPriority(QueryInfo queryInfo);
}
