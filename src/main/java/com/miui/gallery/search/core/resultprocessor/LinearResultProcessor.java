/*
 * Merges several source results into one flat suggestion result. Each source's cursor rows are
 * copied, in list order, into a single list. That list is wrapped in a new list cursor together
 * with the merged error info and the first non-null query info found.
 */
package com.miui.gallery.search.core.resultprocessor;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSuggestionResult;
import com.miui.gallery.search.core.result.ErrorInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.result.SuggestionResult;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

import java.util.ArrayList;
import java.util.List;

public class LinearResultProcessor extends ResultProcessor<SuggestionResult> {
    @Override
    public SuggestionResult getMergedResult(List<SourceResult> sourceResults) {
        ErrorInfo errorInfo = getMergedErrorInfo(sourceResults);

        QueryInfo queryInfo = null;
        List<Suggestion> list = new ArrayList<>();
        for (SourceResult sourceResult : sourceResults) {
            // Only the first non-null query info is kept; later sources' query info is ignored,
            // and it stays null if no source has one.
            if (queryInfo == null && sourceResult.getQueryInfo() != null) {
                queryInfo = sourceResult.getQueryInfo();
            }
            // Cursors of the different sources are appended one after another.
            SuggestionCursor cursor = sourceResult.getData();
            if (cursor == null) {
                continue;
            }
            for (int j = 0; j < cursor.getCount(); j++) {
                // A position the cursor cannot move to is skipped rather than added, so the merged
                // list can be shorter than the summed counts.
                if (cursor.moveToPosition(j)) {
                    list.add(toSuggestion(cursor.getCurrent()));
                }
            }
        }

        ListSuggestionCursor cursor = new ListSuggestionCursor<>(queryInfo, list);
        return new BaseSuggestionResult<>(queryInfo, cursor, errorInfo);
    }
}
