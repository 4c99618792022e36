/*
 * Merges source results into one flat suggestion whose items are whole sections. Each source whose
 * data is a non-empty BaseSuggestionSection contributes that section. A later section with the
 * same section type string as an earlier one is dropped. The merged list is wrapped in a
 * default-type FlatDataSuggestion with the merged error info and the first non-null query info.
 */
package com.miui.gallery.search.core.resultprocessor;

import android.text.TextUtils;

import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSuggestionResult;
import com.miui.gallery.search.core.result.ErrorInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.result.SuggestionResult;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion;
import com.miui.gallery.search.core.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

public class SearchNavigationResultProcessor extends ResultProcessor<SuggestionResult<FlatDataSuggestion<List<Suggestion>>>> {
    @Override
    public SuggestionResult<FlatDataSuggestion<List<Suggestion>>> getMergedResult(List<SourceResult> sourceResults) {
        ErrorInfo errorInfo = getMergedErrorInfo(sourceResults);

        QueryInfo queryInfo = null;
        List<Suggestion> list = new ArrayList<>();
        for (SourceResult sourceResult : sourceResults) {
            if (queryInfo == null && sourceResult.getQueryInfo() != null) {
                queryInfo = sourceResult.getQueryInfo();
            }

            // Data that is null or not a BaseSuggestionSection is skipped, but the query info
            // above is still taken from such a source.
            if (sourceResult.getData() == null
                    || !(sourceResult.getData() instanceof BaseSuggestionSection)) {
                continue;
            }
            BaseSuggestionSection baseSuggestionSection = (BaseSuggestionSection) sourceResult.getData();
            // Empty sections are never added, so an empty section cannot block a later non-empty
            // one of the same type.
            if (baseSuggestionSection.getCount() > 0 && !isContainSection(list, baseSuggestionSection)) {
                list.add(baseSuggestionSection);
            }
        }
        FlatDataSuggestion resultData = new FlatDataSuggestion(queryInfo, list, SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName());
        return new BaseSuggestionResult<>(queryInfo, resultData, errorInfo);
    }

    /**
     * Compares type strings with TextUtils.equals, so two null type strings count as a match; the
     * list is scanned front to back for each check.
     */
    public final boolean isContainSection(List<Suggestion> list, BaseSuggestionSection baseSuggestionSection) {
        if (list.isEmpty()) {
            return false;
        }
        for (Suggestion suggestion : list) {
            if (TextUtils.equals(suggestion.getSectionTypeString(), baseSuggestionSection.getSectionTypeString())) {
                return true;
            }
        }
        return false;
    }
}
