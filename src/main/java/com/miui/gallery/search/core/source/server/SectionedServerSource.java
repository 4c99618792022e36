/*
 * Turns a server response that carries sectioned suggestions into one grouped suggestion cursor.
 * onResponse pulls the section list out of the response data. createResultData then converts each
 * section through ConvertUtil, using the filter from getFilter, and the resulting cursor is
 * wrapped by generateDefaultResult. Subclasses can override getFilter to change the conversion,
 * and every result is marked persistable and able to carry logs.
 */
package com.miui.gallery.search.core.source.server;

import android.content.Context;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.GroupedSuggestionCursor;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;
import com.miui.gallery.search.core.suggestion.SuggestionSection;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedServerSource extends ServerSource {

    public SectionedServerSource(Context context) {
        super(context);
    }

    @Override
    public SourceResult onResponse(QueryInfo queryInfo, ServerSearchRequest request, Object data) {
        List<SectionedSuggestion> groups = null;
        // Any data that is not SectionedResponseData leaves groups null, so createResultData
        // returns a null cursor instead of throwing.
        if (data instanceof SectionedResponseData) {
            groups = ((SectionedResponseData) data).sections;
        }
        SuggestionCursor suggestionCursor = createResultData(queryInfo, groups, this);
        return generateDefaultResult(queryInfo, suggestionCursor);
    }

    /**
     * Returns null for null or empty input and also when every section converts to null, so it
     * never builds an empty grouped cursor; for example, three sections with one dropped give a
     * cursor over two.
     */
    public SuggestionCursor createResultData(QueryInfo queryInfo, List<SectionedSuggestion> groups, Source source) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        List<SuggestionSection> dataGroups = new ArrayList<>(groups.size());
        for (SectionedSuggestion group : groups) {
            SuggestionSection dataGroup = ConvertUtil.createSuggestionSection(queryInfo, group,
                    source, getFilter());
            if (dataGroup != null) {
                dataGroups.add(dataGroup);
            }
        }

        if (dataGroups.isEmpty()) {
            return null;
        }

        return new GroupedSuggestionCursor(queryInfo, dataGroups);
    }

    /**
     * The default passes a null filter to ConvertUtil; subclasses override this to supply their
     * own.
     */
    public ConvertUtil.Filter getFilter() {
        return null;
    }

    @Override
    public boolean isPersistable(QueryInfo queryInfo) {
        return true;
    }

    @Override
    public boolean canCarryLog() {
        return true;
    }
}
