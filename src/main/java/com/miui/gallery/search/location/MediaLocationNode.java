/*
 * Holds the media ids grouped under one location name, filled by MediaLocationManager in
 * newest-first order, with the cover path and guide-word flag taken from the first media added.
 * The id list starts empty and getMediaIds returns the list itself, so callers see later
 * additions.
 */
package com.miui.gallery.search.location;

import java.util.ArrayList;
import java.util.List;

public class MediaLocationNode {
    public String mLocationKey;
    public List<String> mMediaIds;
    public String mCoverPath;
    public boolean isSupportGuideWord;

    public MediaLocationNode(String locationKey, String coverPath, boolean isSupportGuideWord) {
        this.mLocationKey = locationKey;
        this.mCoverPath = coverPath;
        this.isSupportGuideWord = isSupportGuideWord;
        this.mMediaIds = new ArrayList<>();
    }

    public void addMediaId(String mediaIds) {
        this.mMediaIds.add(mediaIds);
    }

    public String getLocationKey() {
        return mLocationKey;
    }

    public List<String> getMediaIds() {
        return mMediaIds;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public boolean isSupportGuideWord() {
        return isSupportGuideWord;
    }
}
