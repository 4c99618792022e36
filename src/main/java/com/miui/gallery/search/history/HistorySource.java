/*
 * Answers navigation-page queries with the stored search history. getSuggestions builds a History
 * URI whose row cap comes from the history config, reads the rows newest first through the content
 * resolver, and passes each row to createHistorySuggestion. The collected suggestions are wrapped
 * in one history section inside a single source result. createHistorySuggestion is static and
 * reads columns by position, so it depends on the column order of SEARCH_HISTORY_PROJECTION.
 */
package com.miui.gallery.search.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.SearchConstants.SearchType;
import com.miui.gallery.search.SearchContract;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSourceResult;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.AbstractSource;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.guideword.utils.SearchResultUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The navigation page's history section: the searches kept through SearchContract.History,
 * newest first.
 */
public class HistorySource extends AbstractSource {
    /**
     * The only listed type; getSupportSearchTypes returns this shared array itself, not a copy.
     */
    private static final SearchType[] SUPPORT_SEARCH_TYPE = {SearchType.SEARCH_TYPE_NAVIGATION};

    private final Context mContext;

    public HistorySource(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "HistorySource";
    }

    @Override
    public SearchType[] getSupportSearchTypes() {
        return SUPPORT_SEARCH_TYPE;
    }

    @Override
    public List<SourceResult> getSuggestions(QueryInfo queryInfo) {
        // The cap goes to the provider as the "query_limit" parameter; for example, a return count
        // of 5 appends query_limit=5 to the History URI.
        Uri uri = SearchContract.History.URI.buildUpon()
                .appendQueryParameter("query_limit",
                        String.valueOf(SearchConfig.get().getHistoryConfig().getNavigationReturnCount()))
                .build();
        List<Suggestion> result = new ArrayList<>();
        // The try-with-resources block closes the cursor even if a row throws. A null cursor is
        // allowed here because the loop tests for it and close is skipped on null.
        try (Cursor cursor = mContext.getContentResolver().query(uri,
                SearchResultUtils.Companion.getSEARCH_HISTORY_PROJECTION(), null, null, "timestamp DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                createHistorySuggestion(cursor, result);
            }
        }
        // When no row had a title, no section is built, so the page gets no empty history section.
        if (result.isEmpty()) {
            return Collections.emptyList();
        }
        // Sized for the single result that is ever added.
        List<SourceResult> sourceResults = new ArrayList<>(1);
        sourceResults.add(new BaseSourceResult<>(queryInfo, this, new BaseSuggestionSection(queryInfo,
                SearchConstants.SectionType.SECTION_TYPE_HISTORY.getName(),
                new ListSuggestionCursor<>(queryInfo, result))));
        return sourceResults;
    }

    /**
     * Adds the suggestion of the cursor's current row (columns as SEARCH_HISTORY_PROJECTION: title,
     * subTitle, actionUri, mediaIds, icon); a row without a title adds nothing.
     */
    public static void createHistorySuggestion(Cursor cursor, List<Suggestion> result) {
        String title = cursor.getString(0);
        // Rows with a null or empty title are dropped, so the returned list can be shorter than
        // the row cap.
        if (title == null || title.isEmpty()) {
            return;
        }
        BaseSuggestion suggestion = new BaseSuggestion();
        suggestion.setSuggestionTitle(title);
        suggestion.setSuggestionSubTitle(cursor.getString(1));
        suggestion.setIntentActionURI(cursor.getString(2));
        suggestion.setSuggestionMediaIds(cursor.getString(3));
        suggestion.setSuggestionIcon(cursor.getString(4));
        // Each item is tagged with the history section type, the same name that the enclosing
        // section is given.
        suggestion.setSectionTypeString(SearchConstants.SectionType.SECTION_TYPE_HISTORY.getName());
        result.add(suggestion);
    }
}
