package com.miui.gallery.picker;

import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

import java.util.List;

/**
 * The places list inside the picker: each row is a place of the location source, and tapping one opens the picker
 * on that place's photos (its album uri carries the place's name, id and media ids, as a tag's does).
 */
public class PickLocationListFragment extends PickTagListFragment {
    @Override
    protected ListSuggestionCursor<?> queryList() {
        Source source = SearchContext.getInstance().getSources().getSource("local_map_source");
        if (source == null) {
            return null;
        }
        QueryInfo queryInfo = new QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_LOCATION_RESULT_LIST)
                .addParam("type", SearchConstants.SectionType.SECTION_TYPE_LOCATION.getName())
                .build();
        if (!source.match(queryInfo)) {
            return null;
        }
        List<SourceResult> results = source.getSuggestions(queryInfo);
        if (results != null) {
            for (SourceResult result : results) {
                SuggestionCursor data = result.getData();
                if (data instanceof ListSuggestionCursor) {
                    return (ListSuggestionCursor<?>) data;
                }
                SuggestionCursor items = data != null ? data.getSuggestionCursorItems() : null;
                if (items instanceof ListSuggestionCursor) {
                    return (ListSuggestionCursor<?>) items;
                }
            }
        }
        return null;
    }
}
