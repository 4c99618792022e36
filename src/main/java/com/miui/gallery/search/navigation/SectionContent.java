/*
 * A cursor of item suggestions for one section, tagged with its section type; the merger builds it
 * empty with a type and fills it through addSuggestion.
 */
package com.miui.gallery.search.navigation;

import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.impl.BaseSuggestionCursor;
import com.miui.gallery.search.core.impl.ItemSuggestion;

import java.util.List;

public class SectionContent extends BaseSuggestionCursor<ItemSuggestion> {
    private SearchConstants.SectionType mSectionType;

    public SectionContent(QueryInfo queryInfo, SearchConstants.SectionType type) {
        super(queryInfo, null);
        mSectionType = type;
    }

    /**
     * This constructor leaves the section type null.
     */
    public SectionContent(QueryInfo queryInfo, List<ItemSuggestion> suggestions) {
        super(queryInfo, suggestions);
    }

    public SearchConstants.SectionType getSectionType() {
        return mSectionType;
    }

    /**
     * Delegates to the base cursor's list unchanged.
     */
    @Override
    public List<ItemSuggestion> getSuggestions() {
        return super.getSuggestions();
    }
}
