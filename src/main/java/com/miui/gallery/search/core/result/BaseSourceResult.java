package com.miui.gallery.search.core.result;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

/**
 * Source results.
 *
 * @see SourceResult
 */
public class BaseSourceResult<S extends SuggestionCursor> extends BaseSuggestionResult<S> implements SourceResult<S> {
    /**
     * Source that produced this result.
     */
    public final Source mSource;

    /**
     * @param source See {@link #mSource}
     * @param data the result cursor
     */
    public BaseSourceResult(QueryInfo queryInfo, Source source, S data) {
        super(queryInfo, data);
        this.mSource = source;
    }

    /**
     * Returns the Source given to the constructor. The field is final, so it never changes after
     * construction.
     */
    @Override
    public Source getSource() {
        return this.mSource;
    }
}
