/*
 * Turns a subclass's list of suggestions into exactly one source result that holds a single titled
 * section. match accepts suggestion and search queries carrying a non-empty "query" parameter,
 * unless the subclass ignores query content. doGetSuggestions then asks querySuggestion for
 * suggestions, drops nulls, orders them with sort, and wraps them in a section whose title
 * SearchConfig gives for the section type.
 */
package com.miui.gallery.search.core.source.local;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants.SearchType;
import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSourceResult;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.InterceptableSource;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A local source whose suggestions for a query ("query" parameter) form one section of its
 * section type.
 */
public abstract class LocalSingleSectionSuggestionSource extends InterceptableSource {
    /**
     * AbstractSource.match compares the query's search type against these two by identity.
     */
    public static final SearchType[] SUPPORT_SEARCH_TYPE = new SearchType[] {
            SearchType.SEARCH_TYPE_SUGGESTION,
            SearchType.SEARCH_TYPE_SEARCH
    };

    public LocalSingleSectionSuggestionSource(Context context) {
        super(context);
    }

    @Override
    public SearchType[] getSupportSearchTypes() {
        return SUPPORT_SEARCH_TYPE;
    }

    public abstract SectionType getSectionType();

    public abstract List<Suggestion> querySuggestion(String query, QueryInfo queryInfo);

    /**
     * A source that ignores the query's content answers an empty query too.
     */
    public boolean isIgnoreQueryContent() {
        return false;
    }

    @Override
    public boolean match(QueryInfo queryInfo) {
        // super.match has already returned false for a null query, so getParam is reached only
        // with a non-null query.
        return super.match(queryInfo)
                && (isIgnoreQueryContent() || !TextUtils.isEmpty(queryInfo.getParam("query")));
    }

    /**
     * The order of the section's suggestions: the more similar to the query first.
     */
    public int sort(Suggestion suggestion1, Suggestion suggestion2, String query, QueryInfo queryInfo) {
        // The arguments are swapped so that higher similarity sorts first: scores 0.9 and 0.4 give
        // Float.compare(0.4, 0.9) = -1, which puts the 0.9 suggestion ahead.
        return Float.compare(suggestion2.getSuggestionSimilarityResult(),
                suggestion1.getSuggestionSimilarityResult());
    }

    @Override
    public List<SourceResult> doGetSuggestions(QueryInfo queryInfo) {
        String query = queryInfo.getParam("query");
        List<Suggestion> suggestions = querySuggestion(query, queryInfo);
        List<SourceResult> results = new ArrayList<>(1);
        BaseSuggestionSection section = null;
        if (suggestions != null) {
            // Copies the list so that removeIf and sort work on a list this method owns and leave
            // querySuggestion's list untouched.
            suggestions = new ArrayList<>(suggestions);
            suggestions.removeIf(Objects::isNull);
            suggestions.sort((s1, s2) -> sort(s1, s2, query, queryInfo));
            SectionType sectionType = getSectionType();
            section = new BaseSuggestionSection(queryInfo, sectionType,
                    new ListSuggestionCursor<>(queryInfo, suggestions), null,
                    SearchConfig.get().getTitleForSection(sectionType), null, null);
        }
        // One result is added even when querySuggestion returned null; its section is then null
        // rather than empty.
        results.add(new BaseSourceResult<>(queryInfo, this, section));
        return results;
    }

    @Override
    public int getPriority(QueryInfo queryInfo) {
        // Ranks above the AbstractSource default of 0, so QueryPackageHelper places these results
        // before those of sources left at the default.
        return 1;
    }
}
