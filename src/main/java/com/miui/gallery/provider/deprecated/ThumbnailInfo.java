package com.miui.gallery.provider.deprecated;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cover of a baby album as its thumbnailInfo column keeps it (written from its callers): the JSON that the
 * album had, with the server id of the face that the user picked as its cover.
 */
public class ThumbnailInfo {
    private final Long mAlbumLocalId;
    private final boolean mIsOtherShareAlbum;
    private final JSONObject mJson;

    public ThumbnailInfo(Long albumLocalId, boolean isOtherShareAlbum, String json) {
        mAlbumLocalId = albumLocalId;
        mIsOtherShareAlbum = isOtherShareAlbum;
        JSONObject object = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                object = null;
            }
        }
        mJson = object != null ? object : new JSONObject();
    }

    public void setFaceId(String faceId) {
        try {
            mJson.putOpt("faceId", faceId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON that goes into the album's thumbnailInfo column. */
    @Override
    public String toString() {
        return mJson.toString();
    }
}
