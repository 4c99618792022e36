package com.miui.gallery.search.core.resultprocessor;

import com.miui.gallery.search.core.result.ErrorInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.result.SuggestionResult;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.Suggestion;

import java.util.List;

/**
 * Merges the results that the sources gave for one query into the one result that a page shows.
 */
public abstract class ResultProcessor<R extends SuggestionResult> {

    public abstract R getMergedResult(List<SourceResult> results);

    public R process(List<SourceResult> results) {
        return getMergedResult(results);
    }

    /**
     * The error of the merged result: none while any source answered without one, else the first
     * source's error.
     */
    public ErrorInfo getMergedErrorInfo(List<SourceResult> results) {
        if (results == null || results.isEmpty()) {
            return null;
        }
        ErrorInfo first = null;
        for (SourceResult result : results) {
            ErrorInfo errorInfo = result.getErrorInfo();
            if (errorInfo == null) {
                return null;
            }
            if (first == null) {
                first = errorInfo;
            }
        }
        return first;
    }

    /**
     * The suggestion as the merged result holds it: a BaseSuggestion (or its subclass) stays as it
     * is, any other suggestion is copied into one.
     */
    public BaseSuggestion toSuggestion(Suggestion suggestion) {
        if (suggestion == null) {
            return null;
        }
        if (suggestion instanceof BaseSuggestion) {
            return (BaseSuggestion) suggestion;
        }
        BaseSuggestion result = new BaseSuggestion();
        result.setSuggestionId(suggestion.getSuggestionId());
        result.setSuggestionTitle(suggestion.getSuggestionTitle());
        result.setSuggestionSubTitle(suggestion.getSuggestionSubTitle());
        result.setSuggestionIcon(suggestion.getSuggestionIcon());
        result.setBackupIcons(suggestion.getBackupIcons());
        result.setSuggestionMediaIds(suggestion.getSuggestionMediaIds());
        result.setIntentActionURI(suggestion.getIntentActionURI());
        result.setSuggestionSource(suggestion.getSuggestionSource());
        result.setSuggestionExtras(suggestion.getSuggestionExtras());
        result.setRankInfo(suggestion.getRankInfo());
        result.setSectionTypeString(suggestion.getSectionTypeString());
        return result;
    }
}
