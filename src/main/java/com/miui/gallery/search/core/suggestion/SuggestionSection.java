package com.miui.gallery.search.core.suggestion;

import com.miui.gallery.search.SearchConstants.SectionType;

import java.util.List;

/**
 * A titled group of suggestions of one section type; as a cursor it runs over its items.
 */
public interface SuggestionSection extends SuggestionCursor {
    SectionType getSectionType();

    String getSectionTypeString();

    String getSectionTitle();

    String getSectionSubTitle();

    /**
     * Where the whole section can be loaded from, or null.
     */
    String getDataURI();

    /**
     * The "more" entry of the section, or null.
     */
    Suggestion moveToMore();

    List<RankInfo> getRankInfos();
}
