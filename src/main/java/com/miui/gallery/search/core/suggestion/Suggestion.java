package com.miui.gallery.search.core.suggestion;

import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.source.Source;

import java.util.List;

/**
 * One search hit as the pages show it: a title, a subtitle, an icon, the media ids it stands
 * for, the action that opens it, the source and section it came from and its rank.
 */
public interface Suggestion {
    String getSuggestionId();

    String getSuggestionTitle();

    String getSuggestionSubTitle();

    String getSuggestionIcon();

    List<String> getBackupIcons();

    /**
     * The media ids, joined with ',' when there are several.
     */
    String getSuggestionMediaIds();

    String getIntentActionURI();

    Source getSuggestionSource();

    SuggestionExtras getSuggestionExtras();

    RankInfo getRankInfo();

    /**
     * A merge may rank a suggestion anew (the people AI search does).
     */
    void setRankInfo(RankInfo rankInfo);

    String getSectionTypeString();

    /**
     * A merge may move a suggestion to another section (the people AI search does).
     */
    void setSectionTypeString(String sectionTypeString);

    SectionType getSectionType();

    float getSuggestionSimilarityResult();

    /**
     * The frame (a time in the media) that the hit was found at for a media id, 0 when none.
     */
    long getSuggestionFrame(String mediaId);
}
