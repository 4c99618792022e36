/*
 * A BaseMedia that returns the uri, key and item id given to its constructor unchanged; the fields
 * are public and can be reassigned afterwards.
 */
package com.miui.gallery.card.ui.mediaCollection;

import com.miui.gallery.card.model.BaseMedia;

public class MediaCollectionSliderMediaInfo extends BaseMedia {
    public String mUri;
    public String mKey;
    public long mItemId;

    public MediaCollectionSliderMediaInfo(String uri, String key, long itemId) {
        mUri = uri;
        mKey = key;
        mItemId = itemId;
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }
}
