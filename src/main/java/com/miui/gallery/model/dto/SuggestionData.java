package com.miui.gallery.model.dto;

import com.miui.gallery.search.core.suggestion.SuggestionExtras;

/**
 * One suggestion of the AI album pages (a tag, a place, a person): its title, its media (ids in a comma list),
 * its cover, the URI that opens it and the source's extra data (for a tag its knowledge id).
 */
public class SuggestionData {
    private String mTitle;
    private String mMediaIds;
    private String mCoverPath;
    private String mIntentActionURI;
    private String mExtraData;
    private SuggestionExtras mExtras;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMediaIds() {
        return mMediaIds;
    }

    public void setMediaIds(String mediaIds) {
        mMediaIds = mediaIds;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getIntentActionURI() {
        return mIntentActionURI;
    }

    public void setIntentActionURI(String intentActionURI) {
        mIntentActionURI = intentActionURI;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public void setExtraData(String extraData) {
        mExtraData = extraData;
    }

    /** The suggestion's own extras (for a person its face region and ids), null when it has none. */
    public SuggestionExtras getExtras() {
        return mExtras;
    }

    public void setExtras(SuggestionExtras extras) {
        mExtras = extras;
    }
}
